package com.huawei.dsm.mail;

public final class R {

    public static final class string {

        /**
         * App name
         */
        public static final int app_name = 0x7f090024;

        /**
         * Beta app name
         */
        public static final int beta_app_name = 0x7f090025;

        /**
         * License info
         */
        public static final int app_license = 0x7f090028;

        /**
         * Authors names
         */
        public static final int app_authors = 0x7f090026;

        /**
         * Authors format pattern
         */
        public static final int app_authors_fmt = 0x7f090029;

        /**
         * Copyright info format pattern
         */
        public static final int app_copyright_fmt = 0x7f090027;

        /**
         * App version/revision format pattern
         */
        public static final int app_revision_fmt = 0x7f09002a;

        /**
         * Libraries used
         */
        public static final int app_libraries = 0x7f09002b;

        /**
         * Emoji icons used
         */
        public static final int app_emoji_icons = 0x7f09002c;

        /**
         * Title for "accounts" screen
         */
        public static final int accounts_title = 0x7f090034;

        /**
         * Header line for alerts
         */
        public static final int alert_header = 0x7f0900d3;

        public static final int accounts_welcome = 0x7f0900d6;

        public static final int activity_header_format = 0x7f09003d;

        /**
         * String format for showing count of unread messages.
         */
        public static final int activity_unread_count = 0x7f09003e;
        /**
         * [Menu item] Compose mail
         */
        public static final int compose_action = 0x7f090066;
        /**
         * [Menu item] Back to accounts
         */
        public static final int back_to_accounts_action = 0x7f090072;
        /**
         * [Menu item] Back to folders screen
         */
        public static final int back_to_folder_list_action = 0x7f090073;
        /**
         * GUI: Title for "compose" screen
         */
        public static final int compose_title = 0x7f090039;
        /**
         * Title for Color choosing dialog
         */
        public static final int choose_color_title = 0x7f09003c;
        /**
         * GUI: Title for debug screen
         */
        public static final int debug_title = 0x7f09003a;
        public static final int compact_action = 0x7f0901a2;
        public static final int clear_action = 0x7f0901a3;
        public static final int delete_all_action = 0x7f090055;
        /**
         * GUI: "Check mail" button
         */
        public static final int check_mail_action = 0x7f09005f;
        /**
         * Menu: "Advanced"
         */
        public static final int advanced = 0x7f090035;
        /**
         * [Menu item] Deselect
         */
        public static final int deselect_action = 0x7f09004f;
        public static final int delete_action = 0x7f090052;
        public static final int copy_action = 0x7f090084;
        public static final int continue_action = 0x7f090058;
        public static final int cancel_action = 0x7f09004a;
        /**
         * [Menu item] Clear Pending Operations in outbox
         */
        public static final int clear_pending_action = 0x7f09006f;
        public static final int accounts_action = 0x7f090071;
        /**
         * Accounts screen: add account menu item
         */
        public static final int add_account_action = 0x7f090065;
        public static final int accounts_context_menu_title = 0x7f09009e;
        public static final int delete_layers = 0x7f09042d;
        /**
         * [Menu item] Add Cc/Bcc to compose page
         */
        public static final int add_cc_bcc_action = 0x7f09008c;
        public static final int add_attachment_action = 0x7f090091;
        public static final int add_attachment_action_image = 0x7f090092;
        public static final int add_attachment_action_video = 0x7f090093;
        public static final int add_flag = 0x7f090475;
        /**
         * Menu item: add sender to black list
         */
        public static final int add_address_to_black = 0x7f09047c;
        /**
         * Titile prompt for adding from suggest to local contacts.
         */
        public static final int add_from_suggest_confirmation_title = 0x7f0903a1;

        /**
         * Message prompt for adding from suggest to local contacts.
         */
        public static final int add_from_suggest_confirmation = 0x7f0903a2;

        /**
         * Titile prompt for delete from local contacts.
         */
        public static final int delete_confirmation_title = 0x7f09039e;

        /**
         * Message prompt for delete from local contacts.
         */
        public static final int delete_confirmation = 0x7f0903a0;

        public static final int delete_group_message = 0x7f09039f;

        /**
         * Titile prompt for delete from blacklist.
         */
        public static final int delete_from_blacklist_confirmation_title = 0x7f0903a6;

        /**
         * Message prompt for delete from blacklist.
         */
        public static final int delete_from_blacklist_confirmation = 0x7f0903a7;

        /**
         * Attachment save Dialog Title.
         */
        public static final int attachment_save_title = 0x7f090362;

        /**
         * Attachment save Dialog description.
         */
        public static final int attachment_save_desc = 0x7f090363;

        public static final int choose_picture = 0x7f0904af;

        public static final int account_unavailable = 0x7f090360;

        public static final int batch_management = 0x7f0902df;
        public static final int batch_ops = 0x7f0902de;
        public static final int batch_delete_op = 0x7f0902e0;
        public static final int batch_mark_read_op = 0x7f0902e1;
        public static final int batch_mark_unread_op = 0x7f0902e2;
        public static final int batch_flag_op = 0x7f0902e3;
        public static final int batch_unflag_op = 0x7f0902e4;
        public static final int batch_archive_op = 0x7f0902e5;
        public static final int batch_spam_op = 0x7f0902e6;
        public static final int batch_move_op = 0x7f0902e7;
        public static final int batch_copy_op = 0x7f0902e8;

        public static final int choose_identity_title = 0x7f09028d;
        public static final int default_signature = 0x7f09028a;
        public static final int default_identity_description = 0x7f09028b;
        public static final int color = 0x7f0903cc;
        public static final int aico_account_login = 0x7f09053a;
        public static final int aico_account_register = 0x7f090528;
        public static final int cryptoguard_inputbookoldpwd = 0x7f090552;
        public static final int cryptoguard_inputbooknewpwd = 0x7f090553;
        public static final int cryptoguard_inputbookpwd = 0x7f090554;
        public static final int cryptoguard_reinputpwd = 0x7f090557;
        public static final int choose_image = 0x7f090551;
        public static final int aico_account_management = 0x7f09054a;
        public static final int aico_reset_pwd = 0x7f09054b;
        public static final int aico_change_account = 0x7f09054c;
        public static final int aico_account_logout = 0x7f09054d;
        public static final int account_setup_names_title = 0x7f09014f;
        public static final int account_setup_names_instructions = 0x7f090150;
        public static final int account_setup_names_account_name_label = 0x7f090151;
        public static final int account_setup_names_user_name_label = 0x7f090152;
        public static final int account_setup_names_check_register_aico = 0x7f090545;
        public static final int account_setup_names_already_register_aico = 0x7f090546;
        public static final int account_setup_names_register_aico = 0x7f090547;
        public static final int account_setup_names_register_aico_pwd = 0x7f090548;
        public static final int account_setup_check_settings_title = 0x7f090147;
        public static final int account_setup_check_settings_retr_info_msg = 0x7f090148;
        public static final int account_setup_check_settings_check_incoming_msg = 0x7f090149;
        public static final int account_setup_check_settings_check_outgoing_msg = 0x7f09014a;
        public static final int account_setup_check_settings_canceling_msg = 0x7f09014e;
        public static final int account_setup_check_settings_fetch = 0x7f09014c;
        public static final int account_setup_check_settings_finishing_msg = 0x7f09014d;
        public static final int account_setup_finished_toast = 0x7f090153;
        public static final int account_setup_incoming_delete_policy_never_label = 0x7f09016c;
        public static final int account_setup_incoming_delete_policy_7days_label = 0x7f09016d;
        public static final int account_setup_incoming_delete_policy_delete_label = 0x7f09016e;
        public static final int account_setup_incoming_delete_policy_markread_label = 0x7f09016f;
        public static final int account_setup_incoming_compression_label = 0x7f090170;
        public static final int account_setup_incoming_wifi_label = 0x7f090172;
        public static final int account_setup_incoming_mobile_label = 0x7f090171;
        public static final int account_setup_incoming_other_label = 0x7f090173;
        public static final int account_setup_incoming_save_all_headers_title = 0x7f090174;
        public static final int account_setup_incoming_save_all_headers_label = 0x7f090175;
        public static final int account_setup_incoming_title = 0x7f09015a;
        public static final int account_setup_incoming_username_label = 0x7f09015c;
        public static final int account_setup_incoming_password_label = 0x7f09015d;
        public static final int account_setup_incoming_pop_server_label = 0x7f09015e;
        public static final int account_setup_incoming_imap_server_label = 0x7f09015f;
        public static final int account_setup_incoming_port_label = 0x7f090161;
        public static final int account_setup_incoming_security_label = 0x7f090162;
        public static final int account_setup_incoming_security_none_label = 0x7f090164;
        public static final int account_setup_incoming_security_ssl_optional_label = 0x7f090165;
        public static final int account_setup_incoming_security_ssl_label = 0x7f090166;
        public static final int account_setup_incoming_security_tls_optional_label = 0x7f090167;
        public static final int account_setup_incoming_security_tls_label = 0x7f090168;
        public static final int account_setup_exchange_title = 0x7f090159;
        public static final int account_setup_exchange_username_label = 0x7f09015b;
        public static final int account_setup_exchange_ssl_label = 0x7f090169;
        public static final int account_setup_exchange_trust_certificates_label = 0x7f09016a;
        public static final int account_setup_incoming_delete_policy_label = 0x7f09016b;
        public static final int account_setup_incoming_auth_type_label = 0x7f090163;
        public static final int account_setup_incoming_subscribed_folders_only_label = 0x7f09056a;
        public static final int account_setup_expunge_policy_on_poll = 0x7f09017c;
        public static final int account_setup_expunge_policy_immediately = 0x7f09017b;
        public static final int account_setup_expunge_policy_manual = 0x7f09017d;
        public static final int account_setup_expunge_policy_label = 0x7f09017a;
        public static final int account_setup_incoming_imap_path_prefix_label = 0x7f09017e;
        public static final int account_setup_incoming_imap_path_prefix_hint = 0x7f09017f;
        public static final int account_setup_incoming_webdav_server_label = 0x7f090160;
        public static final int account_setup_incoming_webdav_auth_path_label = 0x7f09056d;
        public static final int account_setup_incoming_webdav_auth_path_hint = 0x7f09056e;
        public static final int account_setup_incoming_webdav_mailbox_path_label = 0x7f09056f;
        public static final int account_setup_incoming_webdav_mailbox_path_hint = 0x7f090570;
        public static final int account_setup_incoming_webdav_path_prefix_label = 0x7f09056b;
        public static final int account_setup_incoming_webdav_path_prefix_hint = 0x7f09056c;
        public static final int account_setup_outgoing_smtp_server_label = 0x7f090187;
        public static final int account_setup_outgoing_title = 0x7f090186;
        public static final int account_setup_outgoing_port_label = 0x7f090188;
        public static final int account_setup_outgoing_security_label = 0x7f090189;
        public static final int account_setup_outgoing_security_none_label = 0x7f09018a;
        public static final int account_setup_outgoing_security_ssl_label = 0x7f09018b;
        public static final int account_setup_outgoing_security_tls_optional_label = 0x7f09018c;
        public static final int account_setup_outgoing_security_tls_label = 0x7f09018d;
        public static final int account_setup_outgoing_require_login_label = 0x7f090196;
        public static final int account_setup_outgoing_username_label = 0x7f090197;
        public static final int account_setup_outgoing_password_label = 0x7f090198;
        public static final int account_setup_outgoing_authentication_label = 0x7f090199;
        public static final int account_setup_outgoing_authentication_basic_label = 0x7f09019a;
        public static final int account_setup_outgoing_authentication_basic_username_label = 0x7f09019b;
        public static final int account_setup_outgoing_authentication_basic_password_label = 0x7f09019c;
        public static final int account_setup_outgoing_authentication_pop_before_smtp_label = 0x7f09019d;
        public static final int account_setup_outgoing_authentication_imap_before_smtp_label = 0x7f09019e;
        public static final int account_setup_outgoing_authentication_webdav_before_smtp_label = 0x7f09019f;
        public static final int account_setup_failed_security_policies_unsupported = 0x7f090193;
        public static final int account_setup_failed_security = 0x7f090194;
        public static final int account_setup_failed_dlg_server_message = 0x7f090195;
        public static final int account_setup_options_default_label = 0x7f0901c0;
        public static final int account_setup_options_notify_label = 0x7f0901c1;
        public static final int account_setup_options_notify_sync_label = 0x7f0901c2;
        public static final int account_setup_options_calendar_sync_label = 0x7f0901c3;
        public static final int account_setup_options_contacts_sync_label = 0x7f0901c4;
        public static final int account_setup_options_enable_push_label = 0x7f0901b4;
        public static final int account_setup_options_enable_push_summary = 0x7f0901b5;
        public static final int account_setup_push_limit_label = 0x7f0902ee;
        public static final int account_setup_push_limit_25 = 0x7f0902f0;
        public static final int account_setup_push_limit_50 = 0x7f0902f1;
        public static final int account_setup_push_limit_10 = 0x7f0902ef;
        public static final int account_setup_push_limit_100 = 0x7f0902f2;
        public static final int account_setup_push_limit_250 = 0x7f0902f3;
        public static final int account_setup_push_limit_500 = 0x7f0902f4;
        public static final int account_setup_push_limit_1000 = 0x7f0902f5;
        public static final int accountlist_preferences = 0x7f0902c9;
        public static final int background_ops_label = 0x7f0902d3;
        public static final int background_ops_never = 0x7f0902d4;
        public static final int background_ops_always = 0x7f0902d5;
        public static final int background_ops_enabled = 0x7f0902d6;
        public static final int background_ops_auto_sync = 0x7f0902d7;
        public static final int animations_title = 0x7f0902f6;
        public static final int animations_summary = 0x7f0902f7;
        public static final int compact_layouts_title = 0x7f0902fa;
        public static final int compact_layouts_summary = 0x7f0902fb;
        public static final int count_search_title = 0x7f090306;
        public static final int count_search_summary = 0x7f090307;
        public static final int date_format_label = 0x7f0902d9;
        public static final int date_format_short = 0x7f0902da;
        public static final int date_format_medium = 0x7f0902db;
        public static final int date_format_common = 0x7f0902dc;
        public static final int date_format_iso8601 = 0x7f0902dd;
        public static final int batch_select_all = 0x7f0902ec;
        public static final int batch_deselect_all = 0x7f0902ed;
        public static final int batch_plain_mode = 0x7f0902eb;
        public static final int batch_select_mode = 0x7f0902ea;
        public static final int batch_flag_mode = 0x7f0902e9;
        public static final int application_not_available = 0x7f090458;
        public static final int attachment_encryption_unsupported = 0x7f09034d;
        public static final int btn_crypto_sign = 0x7f090345;
        public static final int btn_encrypt = 0x7f090346;
        public static final int btn_decrypt = 0x7f090347;
        public static final int btn_verify = 0x7f090348;
        public static final int dialog_attachment_progress_title = 0x7f09035b;
        public static final int charset_not_found = 0x7f090351;
        public static final int backup_reduction = 0x7f090357;
        public static final int debug_logging_enabled = 0x7f09035c;
        public static final int all_contacts_title = 0x7f090366;
        public static final int all_contacts_detail = 0x7f090367;
        public static final int contacts = 0x7f090368;
        public static final int contacts_suggest = 0x7f090369;
        public static final int contacts_blacklist = 0x7f09036a;
        public static final int contacts_add = 0x7f09036b;
        public static final int contacts_add_dialog_title = 0x7f09036e;
        public static final int contacts_add_contact_manually = 0x7f09036f;
        public static final int contacts_add_contact_group = 0x7f090370;
        public static final int contacts_add_group_dialog_title = 0x7f090371;
        public static final int contacts_add_group_dialog_select = 0x7f090372;
        public static final int contacts_group_name = 0x7f090374;
        public static final int contacts_group_desc = 0x7f090375;
        public static final int contacts_groups = 0x7f090373;
        public static final int contacts_group_remove_dialog_message = 0x7f090376;
        public static final int contacts_group_remove_success = 0x7f090377;
        public static final int contacts_group_remove_failure = 0x7f090378;
        public static final int contacts_group_please_selected = 0x7f090379;
        public static final int contacts_new_group_failure = 0x7f09037a;
        public static final int contacts_new_group_name = 0x7f09037b;
        public static final int contacts_modify_group_failure = 0x7f09037c;
        public static final int contacts_delete_group_failure = 0x7f09037d;
        public static final int contacts_add_to_group_success = 0x7f09037e;
        public static final int contacts_add_to_group_failure = 0x7f09037f;
        public static final int contacts_import_phone_contacts = 0x7f090380;
        public static final int contacts_import_email_contacts = 0x7f090381;
        public static final int contacts_import_IM_contacts = 0x7f090382;
        public static final int contacts_pick_contacts = 0x7f090388;
        public static final int contacts_mark_all = 0x7f090389;
        public static final int contacts_unmark_all = 0x7f09038a;
        public static final int contact_pick_mark_all = 0x7f09036c;
        public static final int contact_pick_unmark_all = 0x7f09036d;
        public static final int contact_item_menu_send_mail = 0x7f090392;
        public static final int contact_item_menu_view_mail = 0x7f090393;
        public static final int contact_item_menu_delete_contact = 0x7f090394;
        public static final int contact_item_menu_delete_group = 0x7f090395;
        public static final int contact_item_menu_add_group_members = 0x7f090396;
        public static final int contact_item_menu_view_group = 0x7f090398;
        public static final int contact_item_menu_edit_group = 0x7f090399;
        public static final int contact_item_menu_edit_contact = 0x7f090397;
        public static final int contact_item_menu_add_to_group = 0x7f09039a;
        public static final int contact_item_menu_remove_from_group = 0x7f09039b;
        public static final int contact_item_menu_add_to_blacklist = 0x7f09039c;
        public static final int contact_item_menu_delete_from_blacklist = 0x7f09039d;
        public static final int cancel = 0x7f0903d5;
        public static final int confirm = 0x7f0903d6;
        public static final int adornment = 0x7f0903cd;
        public static final int adornment_title = 0x7f0903d7;
        public static final int decoration = 0x7f090445;
        public static final int brief_description = 0x7f0904cc;
        public static final int advance_title = 0x7f0904d3;

        public static final int choose_folder_title = 0x7f09003b;

        public static final int delete_messages_label = 0x7f090031;

        public static final int account_setup_failed_tls_required = 0x7f090191;
        public static final int account_setup_failed_auth_required = 0x7f090192;
        public static final int account_setup_failed_ioerror = 0x7f090190;

        public static final int account_setup_failed_dlg_auth_message_fmt = 0x7f0901d1;
        public static final int account_setup_failed_dlg_certificate_message_fmt = 0x7f0901d2;
        public static final int account_setup_failed_dlg_continue_action = 0x7f0901d5;
        public static final int account_setup_failed_dlg_edit_details_action = 0x7f0901d4;
        public static final int account_setup_failed_dlg_invalid_certificate_accept = 0x7f0902b7;
        public static final int account_setup_failed_dlg_invalid_certificate_reject = 0x7f0902b8;
        public static final int account_setup_failed_dlg_invalid_certificate_title = 0x7f0902b6;
        public static final int account_setup_failed_dlg_server_message_fmt = 0x7f0901d3;
        public static final int account_setup_failed_dlg_server_settings_message_fmt = 0x7f0901d0;
        public static final int account_setup_failed_dlg_title = 0x7f0901cf;
        public static final int account_setup_options_mail_check_frequency_10min = 0x7f0901aa;
        public static final int account_setup_options_mail_check_frequency_12hour = 0x7f0901b1;
        public static final int account_setup_options_mail_check_frequency_15min = 0x7f0901ab;
        public static final int account_setup_options_mail_check_frequency_1hour = 0x7f0901ad;
        public static final int account_setup_options_mail_check_frequency_1min = 0x7f0901a8;
        public static final int account_setup_options_mail_check_frequency_24hour = 0x7f0901b2;
        public static final int account_setup_options_mail_check_frequency_2hour = 0x7f0901ae;
        public static final int account_setup_options_mail_check_frequency_30min = 0x7f0901ac;
        public static final int account_setup_options_mail_check_frequency_3hour = 0x7f0901af;
        public static final int account_setup_options_mail_check_frequency_5min = 0x7f0901a9;
        public static final int account_setup_options_mail_check_frequency_6hour = 0x7f0901b0;
        public static final int account_setup_options_mail_check_frequency_label = 0x7f0901a5;
        public static final int account_setup_options_mail_check_frequency_never = 0x7f0901a6;
        public static final int account_setup_options_mail_check_frequency_push = 0x7f0901a7;
        public static final int account_setup_options_mail_display_count_10 = 0x7f0901c6;
        public static final int account_setup_options_mail_display_count_100 = 0x7f0901c9;
        public static final int account_setup_options_mail_display_count_1000 = 0x7f0901cc;
        public static final int account_setup_options_mail_display_count_25 = 0x7f0901c7;
        public static final int account_setup_options_mail_display_count_250 = 0x7f0901ca;
        public static final int account_setup_options_mail_display_count_50 = 0x7f0901c8;
        public static final int account_setup_options_mail_display_count_500 = 0x7f0901cb;
        public static final int account_setup_options_mail_display_count_all = 0x7f0901cd;
        public static final int account_setup_options_mail_display_count_label = 0x7f0901c5;
        public static final int account_setup_options_mail_display_days_1day = 0x7f0904e6;
        public static final int account_setup_options_mail_display_days_1month = 0x7f0904ea;
        public static final int account_setup_options_mail_display_days_1week = 0x7f0904e8;
        public static final int account_setup_options_mail_display_days_2weeks = 0x7f0904e9;
        public static final int account_setup_options_mail_display_days_3days = 0x7f0904e7;
        public static final int account_setup_options_mail_window_label = 0x7f0904e5;
        public static final int account_setup_options_title = 0x7f0901a1;
        public static final int account_setup_security_policies_required_fmt = 0x7f09018f;
        public static final int account_setup_security_required_title = 0x7f09018e;
        public static final int account_size_changed = 0x7f0900b0;
        public static final int add_suggested_contact_to = 0x7f0903b7;
        public static final int add_suggested_contact_to_blacklist = 0x7f0903b9;
        public static final int add_suggested_contact_to_contacts = 0x7f0903b8;
        public static final int address_invalid = 0x7f090046;
        public static final int adv_btn_server_setting = 0x7f09046d;
        public static final int adv_btn_server_share = 0x7f09046c;
        public static final int adv_btn_server_start = 0x7f09046a;
        public static final int adv_btn_server_stop = 0x7f09046b;
        public static final int adv_fileload_fail = 0x7f090523;
        public static final int adv_not_find_file = 0x7f090524;
        public static final int adv_notepad = 0x7f0904dd;
        public static final int agree_contract = 0x7f0904bb;
        public static final int aico_reset_password = 0x7f09052f;
        public static final int alert_dialog_confirm = 0x7f090020;
        public static final int already_first_page = 0x7f090423;
        public static final int already_last_page = 0x7f090422;
        public static final int already_on_bottom = 0x7f09042f;
        public static final int already_on_top = 0x7f09042e;
        public static final int app_revision_url = 0x7f090000;
        public static final int app_webpage_url = 0x7f090001;
        public static final int archive_action = 0x7f090053;
        public static final int archive_folder_label = 0x7f090183;
        public static final int are_registered = 0x7f090002;
        public static final int at_least_1_layer = 0x7f090432;
        public static final int backgroud_job_title = 0x7f0903bd;
        public static final int backup = 0x7f09050b;
        public static final int backup_contacts_to_service = 0x7f09050e;
        public static final int backup_last_time = 0x7f090511;
        public static final int camera = 0x7f0903d2;
        public static final int cannot_register = 0x7f0904bf;
        public static final int character_illegal = 0x7f090568;
        public static final int choose_account = 0x7f09048c;
        public static final int choose_account_title = 0x7f09028e;
        public static final int choose_identity = 0x7f09028c;
        public static final int circle = 0x7f090406;
        public static final int clear_local_folder_action = 0x7f090097;
        public static final int clear_page_dialog_message = 0x7f09041d;
        public static final int clear_page_dialog_title = 0x7f09041c;
        public static final int clearing_account = 0x7f0900b2;
        public static final int client_update = 0x7f0904a2;
        public static final int client_update_force = 0x7f090499;
        public static final int color_picker_title = 0x7f0903d4;
        public static final int combined_inbox_label = 0x7f0900de;
        public static final int combined_inbox_list_title = 0x7f0900df;
        public static final int combined_inbox_title = 0x7f0900dd;
        public static final int common_choose_camera = 0x7f0903c1;
        public static final int common_choose_record = 0x7f0903c4;
        public static final int common_drawing = 0x7f0903be;
        public static final int common_insert_face = 0x7f0903c3;
        public static final int common_insert_file = 0x7f0903c2;
        public static final int common_insert_gps = 0x7f0903bf;
        public static final int common_insert_photo = 0x7f0903c0;
        public static final int common_sequence_title = 0x7f0904e0;
        public static final int compacting_account = 0x7f0900b1;
        public static final int country_number_illegal = 0x7f09049c;
        public static final int country_number_null = 0x7f09049b;
        public static final int curve = 0x7f0903c7;
        public static final int debug_enable_debug_logging_summary = 0x7f0900d9;
        public static final int debug_enable_debug_logging_title = 0x7f0900d8;
        public static final int debug_enable_sensitive_logging_summary = 0x7f0900db;
        public static final int debug_enable_sensitive_logging_title = 0x7f0900da;
        public static final int debug_preferences = 0x7f0902c5;
        public static final int debug_version_fmt = 0x7f0900d7;
        public static final int default_country = 0x7f09052e;
        public static final int delete_messages_desc = 0x7f090032;
        public static final int delete_page_dialog_message = 0x7f09041b;
        public static final int delete_page_dialog_title = 0x7f09041a;
        public static final int details_gender = 0x7f0904b0;
        public static final int details_name = 0x7f090005;
        public static final int details_nickname = 0x7f0904b4;
        public static final int details_password = 0x7f090007;
        public static final int device_admin_description = 0x7f0904ed;
        public static final int device_admin_label = 0x7f0904ec;
        public static final int dialog_btn_no = 0x7f090522;
        public static final int dialog_btn_yes = 0x7f090521;
    }
}
