package com.huawei.dsm.mail.account.login;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.dsm.mail.DSMMail;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the country picker: the country's name in the app's language (Chinese or English) and
 * its calling code.
 */
public class CountryCodeAdapter extends BaseAdapter {
    private List<CountryItem> mCountries;

    public CountryCodeAdapter(List<CountryItem> aCountries) {
        mCountries = aCountries;
    }

    /**
     * Shows these countries instead, e.g. the result of a search.
     */
    public void updateCountryList(List<CountryItem> aCountries) {
        mCountries = aCountries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Object getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    android.R.layout.simple_list_item_2, parent, false);
        }
        CountryItem country = mCountries.get(position);
        String language = DSMMail.getK9Language();
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        boolean chinese = Locale.CHINESE.toString().equals(language)
                || Locale.CHINA.toString().equals(language);
        ((TextView) view.findViewById(android.R.id.text1)).setText(chinese ? country.getChName()
                : country.getEnName());
        ((TextView) view.findViewById(android.R.id.text2)).setText("+" + country.getCountryCode());
        return view;
    }
}
