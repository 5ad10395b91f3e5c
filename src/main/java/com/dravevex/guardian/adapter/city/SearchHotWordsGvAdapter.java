/*
 * Fills grid cells with hot search words, one cell per element of the JSON array passed to the
 * constructor. Each cell's text is the element itself, cast to CharSequence, through a holder
 * cached on the recycled cell view.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHotWordsGvAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * A null array gives zero cells.
     */
    private JSONArray mData;

    public SearchHotWordsGvAdapter(Context mContext, JSONArray data) {
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers read the word from the array by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHotWordsItemHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_search_hot_words_gv_item,null);
            mHolder = new SearchHotWordsItemHolder();
            mHolder.txtHotWord = (TextView) convertView.findViewById(R.id.txtSearchHotWord);
            convertView.setTag(mHolder);
        } else {
            mHolder = (SearchHotWordsItemHolder) convertView.getTag();
        }
        try {
            // The cast succeeds only for string elements. A JSONException from get, such as for a
            // JSON null value, is caught and leaves the cell's earlier text.
            mHolder.txtHotWord.setText((CharSequence) mData.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class SearchHotWordsItemHolder {
        TextView txtHotWord;  // 搜索热词
    }
}
