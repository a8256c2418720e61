package com.huawei.dsm.mail.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.account.login.SelectCountryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectCountryTest extends CloudAccountTest {

    @Test
    public void countryIsFoundByItsNameAndPicked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button country = (Button) login.findViewById(R.id.select_country);
        assertEquals("China", country.getText().toString());
        click(login, R.id.select_country);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        ListView list = (ListView) select.findViewById(R.id.countrys_list);

        type(select, R.id.country_et_search, "xy");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(select.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());
        type(select, R.id.country_et_search, " cH");
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(select).getResultCode());

        shadowOf(login).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Chile", country.getText().toString());
    }
}
