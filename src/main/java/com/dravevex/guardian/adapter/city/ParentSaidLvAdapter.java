/*
 * Displays a list of parent posts from a JSON array, one row per object with a name, text, time
 * and a grid of photos. The outer adapter inflates or recycles each row, keeps its views in a
 * holder stored in the view tag, then binds the row's JSON fields. Each bind gives the row's
 * GridView a fresh inner adapter over that object's "parentSaidPhotos" array, whose entries are
 * drawable resource ids. The inner adapter is a non-static inner class so it can inflate with the
 * outer adapter's context.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentSaidLvAdapter extends BaseAdapter {
    private Context mContext;

    private JSONArray mData;
    public ParentSaidLvAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }
    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows instead of failing.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentSaidListItemHolder holder;
        // Inflation and the four view lookups happen only for a new row view; a recycled one gets
        // its holder back from the tag set below, so the lookups run once per row view.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_parentsaid_list_item, null);
            holder = new ParentSaidListItemHolder();
            holder.txtParentName = (TextView) convertView.findViewById(R.id.txt_city_parent_said_parent_name);
            holder.txtParentSaidContent = (TextView) convertView.findViewById(R.id.txt_city_parent_said_content);
            holder.gvParentSaidPhotos = (GridView) convertView.findViewById(R.id.gv_city_parent_said_photo);
            holder.txtParentSaidTime = (TextView) convertView.findViewById(R.id.txt_city_parent_said_time);
            convertView.setTag(holder);
        } else {
            holder = (ParentSaidListItemHolder) convertView.getTag();
        }

        // Keys are read in order, so if one is missing the JSONException stops binding there and
        // the later views keep whatever the recycled row last showed.
        try {
            JSONObject object = (JSONObject)mData.get(position);
            holder.txtParentName.setText(object.getString("userName"));

            holder.txtParentSaidContent.setText(object.getString("parentSaidContent"));;
            holder.txtParentSaidTime.setText(object.getString("time"));

            // A new photo adapter is built on every bind because the same GridView is reused for
            // different posts as rows are recycled.
            holder.gvParentSaidPhotos.setAdapter(new ParentSaidPhotoGvAdapter(object.getJSONArray("parentSaidPhotos")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ParentSaidListItemHolder {
        TextView txtParentName;
        TextView txtParentSaidContent;
        GridView gvParentSaidPhotos;
        TextView txtParentSaidTime;
    }
    private class ParentSaidPhotoGvAdapter extends BaseAdapter {
        private JSONArray mPhotoResourceArray;
        public ParentSaidPhotoGvAdapter(JSONArray data) {
            mPhotoResourceArray = data;
        }

        @Override
        public int getCount() {
            return mPhotoResourceArray == null ? 0 : mPhotoResourceArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParentSaidPhotoGvItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.common_parentsaid_list_item_gv_item, null);
                holder = new ParentSaidPhotoGvItemHolder();
                holder.imgViewPhoto = (ImageView) convertView.findViewById(R.id.imgView_city_parent_said_photo);
                convertView.setTag(holder);
            } else {
                holder = (ParentSaidPhotoGvItemHolder) convertView.getTag();
            }

            try {
                // Each photo entry must be an Integer resource id, since it goes straight to
                // setImageResource.
                holder.imgViewPhoto.setImageResource((Integer)mPhotoResourceArray.get(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    private static class ParentSaidPhotoGvItemHolder {
        ImageView imgViewPhoto;
    }
}
