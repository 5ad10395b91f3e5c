/*
 * Backs a two-row list for choosing which child to register for a contest, and each row is bound
 * from one JSON object in the shared array. getItemViewType splits the rows by the object's
 * isRegistered flag. Unregistered rows get an editable layout and registered rows a read-only one,
 * and getView recycles each kind with its own holder. Only the row at mSelectedIndex has its
 * inputs enabled. Taps on gender, birthday and grade open dialogs or the hosting activity, which
 * must be a ContestRegisterActivity because several handlers cast the context to it. Picked values
 * are written back into the row's JSON object, so a later rebind shows them.
 */
package com.dravevex.guardian.adapter.city.contest;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.contest.ContestRegisterActivity;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.MyDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ContestRegisterContestantSelectLvAdapter extends BaseAdapter
{
    private Context mContext;
    
    /**
     * Child objects are read by position. The dialog callbacks change these same objects, so the
     * array the caller passed in sees the edited name, gender, birthday and entry code.
     */
    private JSONArray mDatas;
    
    /**
     * Row whose fields are enabled and whose radio shows checked. A value other than 0 or 1 leaves
     * every editable row disabled.
     */
    private int mSelectedIndex;
    
    /**
     * When true, unregistered rows show the entry-number input and the scan button. When false,
     * that container is hidden on those rows.
     */
    private boolean isEntryCardRequired;
    
    /**
     * When true, the radio indicators are hidden on unregistered rows, so no row offers selection.
     */
    private boolean hasChildRegistered;
    
    /**
     * Today's date as zero-padded strings. getSystemDate refreshes them before each birthday
     * dialog, and that dialog uses them only as its initial date.
     */
    private String mSystemYear, mSystemMonth, mSystemDay;
    
    public ContestRegisterContestantSelectLvAdapter(Context context, JSONArray data, boolean isEntryCardRequired,
            int defSelectedIndex, boolean hasChildRegistered)
    {
        this.mContext = context;
        this.mDatas = data;
        this.isEntryCardRequired = isEntryCardRequired;
        this.mSelectedIndex = defSelectedIndex;
        this.hasChildRegistered = hasChildRegistered;
    }
    
    /**
     * Only stores the index. The enabled states and radio icons change once the list rebinds, for
     * example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int position)
    {
        this.mSelectedIndex = position;
    }
    
    @Override
    public int getCount()
    {
        // Always two rows, whatever the array's length, matching the two child slots labelled in
        // getView.
        return 2;
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the JSONObject at position, or null when no array was given.
        return mDatas == null ? null : JsonUtils.getObjectValue(mDatas, position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        JSONObject data = (JSONObject) getItem(position);
        // Type 0 means not yet registered and uses the editable layout; type 1 means registered
        // and uses the read-only layout.
        return !JsonUtils.getBooleanValue(data, "isRegistered") ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Two view types mean ListView only hands back a recycled view of the same type, which
        // keeps the holder casts in getView valid.
        return 2;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder = null;
        ItemHolder2 holder2 = null;
        
        final JSONObject data = (JSONObject) getItem(position);
        int type = getItemViewType(position);
        // Calls toString on data, so data must be non-null here.
        Log.d("debug---->", "position = " + position + " " + data.toString());
        
        // This first switch only inflates or recycles the view and fetches its holder; the second
        // switch binds the data.
        switch (type)
        {
            case 0:
                if (convertView == null)
                {
                    // Inflated with no parent. The holder caches the child views so later binds
                    // skip findViewById.
                    convertView =
                        LayoutInflater.from(mContext).inflate(
                            R.layout.activity_contest_register_child_select_lv_item1, null);
                    
                    holder = new ItemHolder();
                    holder.tvChildNo = (TextView) convertView.findViewById(R.id.txt_child_no);
                    holder.imgSelectIndicator = (ImageView) convertView.findViewById(R.id.img_select_indicator);
                    holder.rlEntryNoContainer = (RelativeLayout) convertView.findViewById(R.id.ll_entry_no_container);
                    holder.tvEntryNoTitle = (TextView) convertView.findViewById(R.id.txt_entry_no_title);
                    holder.etEntryNo = (EditText) convertView.findViewById(R.id.et_entry_no);
                    holder.imgScanQRCode = (ImageView) convertView.findViewById(R.id.img_scan_qrcode);
                    holder.etChildName = (EditText) convertView.findViewById(R.id.et_player_name);
                    holder.tvGender = (TextView) convertView.findViewById(R.id.txt_gender);
                    holder.tvBirthday = (TextView) convertView.findViewById(R.id.txt_birthday);
                    holder.tvGrade = (TextView) convertView.findViewById(R.id.txt_grade);
                    
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ItemHolder) convertView.getTag();
                }
                
                break;
            
            case 1:
                if (convertView == null)
                {
                    convertView =
                        LayoutInflater.from(mContext).inflate(
                            R.layout.activity_contest_register_child_select_lv_item2, null);
                    holder2 = new ItemHolder2();
                    holder2.tvChildNo = (TextView) convertView.findViewById(R.id.txt_child_no);
                    holder2.tvChildContestStatus = (TextView) convertView.findViewById(R.id.txt_child_contest_status);
                    holder2.rlEntryNoContainer = (RelativeLayout) convertView.findViewById(R.id.ll_entry_no_container);
                    holder2.tvEntryNoTitle = (TextView) convertView.findViewById(R.id.txt_entry_no_title);
                    holder2.etEntryNo = (EditText) convertView.findViewById(R.id.et_entry_no);
                    holder2.tvChildName = (TextView) convertView.findViewById(R.id.txt_player_name);
                    holder2.tvGender = (TextView) convertView.findViewById(R.id.txt_gender);
                    holder2.tvBirthday = (TextView) convertView.findViewById(R.id.txt_birthday);
                    holder2.tvGrade = (TextView) convertView.findViewById(R.id.txt_grade);
                    
                    convertView.setTag(holder2);
                }
                else
                {
                    holder2 = (ItemHolder2) convertView.getTag();
                }
                
                break;
            default:
                break;
        }
        
        switch (type)
        {
            case 0:
                
                // Position 0 gets the first-child label and position 1 the second-child label.
                if (position == 0)
                    holder.tvChildNo.setText("一孩");
                else
                    holder.tvChildNo.setText("二孩");
                
                // When a child is already registered, selection is hidden. Otherwise the radio
                // shows checked only on mSelectedIndex.
                if (hasChildRegistered)
                {
                    holder.imgSelectIndicator.setVisibility(View.GONE);
                }
                else
                {
                    holder.imgSelectIndicator.setVisibility(View.VISIBLE);
                    if (mSelectedIndex == position)
                    {
                        holder.imgSelectIndicator.setImageResource(R.mipmap.radio_checked);
                    }
                    else
                    {
                        holder.imgSelectIndicator.setImageResource(R.mipmap.radio);
                    }
                }
                
                if (isEntryCardRequired)
                {
                    holder.rlEntryNoContainer.setVisibility(View.VISIBLE);
                    holder.etEntryNo.setText(JsonUtils.getStringValue(data, "entryCode"));
                    // The scan button asks the activity to start QR scanning. The listener is set
                    // again on each bind, so a recycled view gets this row's handler.
                    holder.imgScanQRCode.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ((ContestRegisterActivity) mContext).scanQRCode();
                        }
                    });
                    
                    // The entry number and the scan button are usable only on the selected row.
                    if (mSelectedIndex == position)
                    {
                        holder.etEntryNo.setEnabled(true);
                        holder.imgScanQRCode.setEnabled(true);
                    }
                    else
                    {
                        holder.etEntryNo.setEnabled(false);
                        holder.imgScanQRCode.setEnabled(false);
                    }
                }
                else
                {
                    holder.rlEntryNoContainer.setVisibility(View.GONE);
                }
                
                // The name is reloaded from data on every bind, so text that was typed but not
                // written back into data is replaced on the next rebind.
                holder.etChildName.setText(JsonUtils.getStringValue(data, "name"));
                if (mSelectedIndex == position)
                    holder.etChildName.setEnabled(true);
                else
                    holder.etChildName.setEnabled(false);
                
                holder.tvGender.setText(CommonUtils.formatGender(JsonUtils.getStringValue(data, "gender")));
                // Final copies of the holder let the listeners capture it. The listeners also
                // capture the position and data of this bind.
                final ItemHolder genderHolder = holder;
                holder.tvGender.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        selectedGender(position, genderHolder, data);
                    }
                });
                if (mSelectedIndex == position)
                    holder.tvGender.setEnabled(true);
                else
                    holder.tvGender.setEnabled(false);
                
                holder.tvBirthday.setText(JsonUtils.getStringValue(data, "birthday"));
                final ItemHolder birthdayHolder = holder;
                holder.tvBirthday.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        selectBirthday(position, birthdayHolder, data);
                    }
                });
                if (mSelectedIndex == position)
                    holder.tvBirthday.setEnabled(true);
                else
                    holder.tvBirthday.setEnabled(false);
                
                holder.tvGrade.setText(JsonUtils.getStringValue(data, "level"));
                final ItemHolder gradeHolder = holder;
                holder.tvGrade.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Saves the typed name and entry code into data before opening the level
                        // list, because getView reloads those fields from data and would otherwise
                        // drop the input. The activity receives the previously chosen list index
                        // stored under levelListSelectedPosition.
                        try
                        {
                            data.put("name",
                                gradeHolder.etChildName.getText().toString().trim());
                            data.put("entryCode",
                                gradeHolder.etEntryNo.getText().toString().trim());
                        }
                        catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                        ((ContestRegisterActivity) mContext).toLevelSelectList(JsonUtils
                            .getIntValue(data, "levelListSelectedPosition"));
                    }
                });
                if (mSelectedIndex == position)
                    holder.tvGrade.setEnabled(true);
                else
                    holder.tvGrade.setEnabled(false);
                
                break;
            case 1:
                
                if (position == 0)
                    holder2.tvChildNo.setText("一孩");
                else
                    holder2.tvChildNo.setText("二孩");
                
                // Registered rows always show the entry number, read-only, whatever
                // isEntryCardRequired says.
                holder2.rlEntryNoContainer.setVisibility(View.VISIBLE);
                holder2.etEntryNo.setText(JsonUtils.getStringValue(data, "entryCode"));
                holder2.etEntryNo.setEnabled(false);
                holder2.tvChildName.setText(JsonUtils.getStringValue(data, "name"));
                holder2.tvGender.setText(CommonUtils.formatGender(JsonUtils.getStringValue(data, "gender")));
                holder2.tvBirthday.setText(JsonUtils.getStringValue(data, "birthday"));
                holder2.tvGrade.setText(JsonUtils.getStringValue(data, "level"));
                
                break;
            default:
                
                break;
        }
        
        return convertView;
    }
    
    /**
     * Offers the two gender choices in a dialog hosted by the activity. The pick is shown as-is in
     * the row and stored in data as "male" or "female", and that stored value goes through
     * CommonUtils.formatGender on the next bind.
     */
    public void selectedGender(int position, final ItemHolder holder, final JSONObject data)
    {
        ArrayList<String> selectItems = new ArrayList<String>();
        selectItems.add("男");
        selectItems.add("女");
        
        DialogChoice.getSelectDialog((ContestRegisterActivity) mContext, selectItems, "性别选择",
            new DialogChoice.CallBackInterfaceForResult()
            {
                @Override
                public void callBackFunction(String selected)
                {
                    try
                    {
                        holder.tvGender.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                        holder.tvGender.setText(selected);
                        switch (selected)
                        {
                            case "男":
                                data.put("gender", "male");
                                break;
                            case "女":
                                data.put("gender", "female");
                                break;
                            // Any other string leaves the gender in data unchanged.
                            default:
                                break;
                        }
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
    }
    
    /**
     * Refreshes today's date first, because showDatePickerDialog parses mSystemYear, mSystemMonth
     * and mSystemDay, which start out null.
     */
    private void selectBirthday(int position, ItemHolder holder, JSONObject data)
    {
        getSystemDate();
        showDatePickerDialog(position, holder, data);
    }
    
    private void getSystemDate()
    {
        // Separate formats give zero-padded parts in the default locale and time zone.
        // Integer.parseInt later drops the padding, so "07" becomes 7.
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());
        mSystemYear = dateFormatYear.format(curDate);
        mSystemMonth = dateFormatMonth.format(curDate);
        mSystemDay = dateFormatDay.format(curDate);
    }
    
    /**
     * Opens a date picker that starts at today and is capped at today, then writes the chosen date
     * to the row and to the birthday in data.
     */
    private void showDatePickerDialog(int position, final ItemHolder holder, final JSONObject data)
    {
        // The month argument subtracts one because DatePickerDialog expects zero-based months, so
        // "03" becomes 2.
        MyDatePickerDialog dialog =
            new MyDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    // The picked date is formatted by DateUtils and parsed back as yyyy-MM-dd. A
                    // ParseException skips both the display update and the data update, and both
                    // exceptions are only logged.
                    String birthday = DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try
                    {
                        Date selectedDate = sdf.parse(birthday);
                        Date curDate = new Date(System.currentTimeMillis());
                        String strCurDate = sdf.format(curDate);
                        c1.setTime(curDate);
                        c2.setTime(selectedDate);
                        // c1 holds the current moment and c2 holds midnight of the picked day.
                        // Picking today therefore compares as earlier than now and is kept; only a
                        // date after now is replaced by today's date string.
                        if (c1.compareTo(c2) == -1)
                        {
                            birthday = strCurDate;
                            holder.tvBirthday.setText(birthday);
                        }
                        else
                        {
                            holder.tvBirthday.setText(birthday);
                        }
                        data.put("birthday", birthday);
                    }
                    catch (ParseException ex)
                    {
                        ex.printStackTrace();
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, Integer.parseInt(mSystemYear), Integer.parseInt(mSystemMonth) - 1, Integer.parseInt(mSystemDay));
        
        // Stops the picker itself from offering days after the current moment.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }
    
    /**
     * Views of the editable layout (type 0), cached on the row's tag.
     */
    private static class ItemHolder
    {
        TextView tvChildNo;
        
        ImageView imgSelectIndicator;
        
        RelativeLayout rlEntryNoContainer;
        
        TextView tvEntryNoTitle;
        
        EditText etEntryNo;
        
        ImageView imgScanQRCode;
        
        EditText etChildName;
        
        TextView tvGender;
        
        TextView tvBirthday;
        
        TextView tvGrade;
    }
    
    /**
     * Views of the read-only layout (type 1). Here the name is a TextView, not an EditText.
     */
    private static class ItemHolder2
    {
        TextView tvChildNo;
        
        TextView tvChildContestStatus;
        
        RelativeLayout rlEntryNoContainer;
        
        TextView tvEntryNoTitle;
        
        EditText etEntryNo;
        
        TextView tvChildName;
        
        TextView tvGender;
        
        TextView tvBirthday;
        
        TextView tvGrade;
    }
    
}
