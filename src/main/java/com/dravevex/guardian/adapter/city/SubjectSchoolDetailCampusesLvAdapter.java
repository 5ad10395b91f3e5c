/*
 * Lists a school's campuses with name, manager and address, plus two icons per row: one starts
 * route planning to the campus, the other places a phone call. Rows are recycled through a
 * tag-held holder. Both click listeners are replaced on every bind so they capture the current
 * position. The location icon checks GPS first; when it is off, a dialog offers to open the system
 * location settings instead.
 */
package com.dravevex.guardian.adapter.city;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.RouteNaviActivity;
import com.dravevex.guardian.bean.SchoolDetailsBean;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;

/**
 * 所有校区Adapter
 */
public class SubjectSchoolDetailCampusesLvAdapter extends BaseAdapter {

    private static final String TAG = SubjectSchoolDetailCampusesLvAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Positions index this array directly; a null array gives zero rows.
     */
    private SchoolDetailsBean.Campuses[] mData;

    public SubjectSchoolDetailCampusesLvAdapter(Context context, SchoolDetailsBean.Campuses[] data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AllCampusesLvItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschooldetail_all_campuses_lv_item, null);
            holder = new AllCampusesLvItemHolder();
            holder.txtCampusName = (TextView) convertView.findViewById(R.id.txt_city_school_detail_all_campuses_campus_name);
            holder.txtTeacherName = (TextView) convertView.findViewById(R.id.txt_city_school_detail_all_campuses_contact_person);
            holder.txtCampusAddress = (TextView) convertView.findViewById(R.id.txt_city_school_detail_all_campuses_campus_address);
            holder.imgViewIconPosition = (ImageView) convertView.findViewById(R.id.imgView_city_school_detail_icon_position);
            holder.imgViewIconPhone = (ImageView) convertView.findViewById(R.id.imgView_city_school_detail_icon_phone);
            convertView.setTag(holder);
        } else {
            holder = (AllCampusesLvItemHolder) convertView.getTag();
        }
        holder.txtCampusName.setText(mData[position].getName());
        holder.txtTeacherName.setText(mData[position].getManager());
        holder.txtCampusAddress.setText(mData[position].getAddress());
        //图片上的位置--图标点击事件
        holder.imgViewIconPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route planning starts only when GPS is reported open; otherwise initGPS shows
                // the settings dialog and no activity starts.
                if (CommonUtils.isGPSOpen(mContext)) {
                    //跳转路径规划
                    Intent intent = new Intent();
                    // User coordinates come from SPUtils, campus ones from getLocation(). Index 0
                    // is put as longitude and index 1 as latitude, so the array needs at least two
                    // entries.
                    intent.putExtra("userLongitude", SPUtils.getLongitude()); //用户所在经度
                    intent.putExtra("userLatitude", SPUtils.getLatitude());   //用户所在纬度
                    intent.putExtra("campusLongitude", mData[position].getLocation()[0]); //校区所在经度
                    intent.putExtra("campusLatitude", mData[position].getLocation()[1]);  //校区所在纬度
                    intent.putExtra("campusName", mData[position].getName());  //校区名字
                    intent.setClass(mContext, RouteNaviActivity.class);
                    mContext.startActivity(intent);
                } else {
                    initGPS();
                }
            }
        });
        //图片上的电话--图标点击事件
        holder.imgViewIconPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = mData[position].getPhone();
                // ACTION_CALL places the call directly, unlike ACTION_DIAL, and on Android it
                // needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 这是布局里面的采用到的视图
     */
    private static class AllCampusesLvItemHolder {
        TextView txtCampusName;
        TextView txtTeacherName;
        TextView txtCampusAddress;
        ImageView imgViewIconPosition;
        ImageView imgViewIconPhone;
    }

    /**
     * 打开GPS定位对话框
     */
    private void initGPS() {
        // Built on mContext, so the adapter needs an Activity context for the dialog to show; the
        // positive button also casts mContext to Activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(mContext.getString(R.string.city_school_detail_school_campuses_location_dialog_message_txt));
        dialog.setPositiveButton(mContext.getString(R.string.city_school_detail_school_campuses_location_dialog_confirm_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //转到手机设置界面，用户设置GPS
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) mContext).startActivity(intent);
            }
        });
        // The neutral button only dismisses, so after enabling GPS the user must tap the location
        // icon again to navigate.
        dialog.setNeutralButton(mContext.getString(R.string.city_school_detail_school_campuses_location_dialog_cancel_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
