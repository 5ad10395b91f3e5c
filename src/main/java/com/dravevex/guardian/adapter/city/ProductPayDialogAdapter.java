/*
 * Shows the fee items of a payment dialog, one row per JSON object with its "name" and "amount".
 * The constructor guarantees at least one row: a null array is replaced by a new one, and an empty
 * array gets a placeholder tuition entry with an empty amount. getView then inflates or recycles a
 * row, keeps its two text views in a holder in the view tag, and binds the fields.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPayDialogAdapter extends BaseAdapter {

    private static final String TAG = ProductPayDialogAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mListData;

    public ProductPayDialogAdapter(Context context, JSONArray listData) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListData = listData;
        // The placeholder is put into the array that was passed in, so a caller's empty array
        // gains this entry as well.
        if (mListData == null) {
            mListData = new JSONArray();
        }
        if (mListData.length() == 0) {
            JSONObject tuition = new JSONObject();
            try {
                tuition.put("name","学费");
                tuition.put("amount","");
                mListData.put(tuition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Log.d(TAG, "getView is in position = " + i);

        JSONObject data = JsonUtils.getObjectValue(mListData, i);

        if (null == view) {
            view = mInflater.inflate(R.layout.common_product_pay_dialog_list_item, null);
            ListItemHolder holder = new ListItemHolder();
            holder.txtFeesName = (TextView) view.findViewById(R.id.txt_fees_name);
            holder.txtFeesAmount = (TextView) view.findViewById(R.id.txt_fees_amount);

            view.setTag(holder);
        }
        ListItemHolder holder = (ListItemHolder) view.getTag();

        holder.txtFeesName.setText(JsonUtils.getStringValue(data,"name"));
        // The amount gets the yuan sign in front, so "1200" shows as "¥1200" and the placeholder
        // shows "¥" alone.
        holder.txtFeesAmount.setText("¥"+ JsonUtils.getStringValue(data,"amount"));

        return view;
    }


    private static class ListItemHolder {
        TextView txtFeesName;
        TextView txtFeesAmount;
    }
}
