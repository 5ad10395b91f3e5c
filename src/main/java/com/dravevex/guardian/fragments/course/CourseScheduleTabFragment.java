/*
 * Shows a student's course schedule as a week calendar you swipe sideways, with a sticky-header
 * day list below it, and keeps the two in step. After the views are bound, it checks the network,
 * fetches the schedule, keeps the JSON result, and only then builds the pager and the list. Each
 * pager page is a seven-cell GridView for one week, shifted from the current week by its page
 * position minus 500. Each cell shows the date, a weekday or today label, a selection marker, and
 * a dot when the result has that date. Selection state lives in mCurrentWeekIndex,
 * mCurrentPageIndex, isCalendarPageChanged and isReturnToday, which the page listener, the grid
 * click listener and the sticky header listener read and update in turn.
 */
package com.dravevex.guardian.fragments.course;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.course.CourseScheduleTabStickyHeaderListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.course.WeekBean;
import com.dravevex.guardian.request.ReqStudentSchedule;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CalendarUtil;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_course_schedule_tab)
public class CourseScheduleTabFragment extends BaseFragment {

    private static final String TAG = CourseScheduleTabFragment.class.getSimpleName();

    /**
     * Set from getActivity in init and used to inflate every page and cell, and for error toasts.
     */
    public Context mContext;

    @ViewById(R.id.ll_content)
    LinearLayout mLlContent;

    @ViewById(R.id.ll_container)
    LinearLayout mLlContainer;

    @ViewById(R.id.slv_course_schedule_day_list)
    StickyListHeadersListView mSlvCourseScheduleDayList;

    @ViewById(R.id.vp_calendar_grid)
    ViewPager mVpCalendar;

    @ViewById(R.id.img_return_to_today)
    ImageView mIvReturnToToday;

    /**
     * Cell position (0 to 6) of the selected day in the visible week, also used as a child index
     * into the grids; stays -1 until the first bind finds today's cell.
     */
    private int mCurrentWeekIndex = -1;
    /**
     * Starts at 500 because initCalendar opens the pager on item 500, the page whose week offset
     * is zero.
     */
    private int mCurrentPageIndex = 500;

    CourseScheduleTabStickyHeaderListAdapter mCourseScheduleTabStickyHeaderListAdapter;
    SchedulePagerAdapter mSchedulePagerAdapter;

    /**
     * Stays true until the first cell bound for today's date, so today is auto-selected once and
     * later rebinds don't move the selection back.
     */
    private boolean isInit = true;

    /**
     * The response's "result" object; initCurWeekData calls has on it with date keys, so it must
     * be set before any calendar page binds, which the request callback guarantees.
     */
    private JSONObject mStudentScheduleResult;

    /**
     * Today's cell position, filled once in initCurWeekData and used by the return-to-today button
     * and icon logic.
     */
    int mTodayWeekIndex;
    int mTodayPageIndex = 500;

    @AfterViews
    public void init() {
        mContext = getActivity();
        initData();
    }

    /**
     * Offline shows a toast and the error page, whose reload calls init again; online starts the
     * schedule request and builds the views only on a successful response.
     */
    private void initData() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetworkErrorPage();
        } else {
            ReqStudentSchedule reqStudentSchedule = new ReqStudentSchedule();
            reqStudentSchedule.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    hideLoadingDialog();
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // 成功
                        if (respObj.getBoolean("success")) {
                            // initView runs only here, so the calendar and list exist only after a
                            // response with success true; a failed flag without an error message,
                            // a JSON error, or a Volley error leaves the screen empty.
                            mStudentScheduleResult = JsonUtils.getObjectValue(respObj, "result");
                            initView();
                        } else if (JsonUtils.hasErrorMsg(respObj)) {
                            Toast.makeText(mContext, JsonUtils.getErrorMsg(respObj), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    hideLoadingDialog();
                }
            });
            reqStudentSchedule.startRequest();
        }
    }


    /**
     * The pager is built first because the list's sticky header listener reads
     * mSchedulePagerAdapter. The page listener in turn uses the list adapter, which
     * initScheduleList creates right after.
     */
    private void initView() {
        initCalendar();
        initScheduleList();
    }

    private void initCalendar() {
        mSchedulePagerAdapter = new SchedulePagerAdapter();
        mVpCalendar.setAdapter(mSchedulePagerAdapter);
        // 500 is the middle of the 1000 pages, so offsets run from -500 (page 0) to +499 (page
        // 999) weeks around the current week.
        mVpCalendar.setCurrentItem(500);
        mVpCalendar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected position = " + position);
                // Gives the list the week calendar of the new page and sets isCalendarPageChanged,
                // so the next click on the same cell index repaints the new grid instead of being
                // ignored.
                mCurrentPageIndex = position;
                // Looks up the adapter stored under this position in instantiateItem.
                Calendar calendar = mSchedulePagerAdapter.getGridViewAdapterMap().get(position).getCalendar();
                mCourseScheduleTabStickyHeaderListAdapter.setCalendar(calendar);
                mCourseScheduleTabStickyHeaderListAdapter.notifyDataSetChanged();
                isCalendarPageChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When the pager settles, it re-clicks a cell on the current page: today's cell if
                // the return button started the move, otherwise the same cell position as before.
                // For example, index 3 stays selected when moving to the next week. A settle
                // without a page change hits the same index with the flag false, so it only
                // refreshes the icon.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (isReturnToday) {
                            performCalendarItemClick(mTodayWeekIndex);
                            isReturnToday = false;
                        } else {
                            performCalendarItemClick(mCurrentWeekIndex);
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void reload() {

    }

    private void initScheduleList() {
        // The list starts on today's date; onPageSelected later swaps in the calendar of each
        // selected week.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        mCourseScheduleTabStickyHeaderListAdapter = new CourseScheduleTabStickyHeaderListAdapter(mContext, calendar, mStudentScheduleResult);
        mSlvCourseScheduleDayList.setFastScrollEnabled(false);
        mSlvCourseScheduleDayList.setAdapter(mCourseScheduleTabStickyHeaderListAdapter);
        mSlvCourseScheduleDayList.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId) {
                // Moves the highlight when the list's sticky header changes. itemPosition is used
                // directly as the child index in the current page's grid, so list header positions
                // line up with the seven day cells.
                if (mCurrentWeekIndex != itemPosition) {
                    AdapterView adapterView =  mSchedulePagerAdapter.getGridViewMap().get(mCurrentPageIndex);
                    View nextClickView = mSchedulePagerAdapter.getGridViewMap().get(mCurrentPageIndex).getChildAt(itemPosition);
                    CalendarItemHolder nextHolder = (CalendarItemHolder) nextClickView.getTag();
                    nextHolder.mVDaySelector.setVisibility(View.VISIBLE);
                    nextHolder.mTvDate.setTextColor(getResources().getColor(R.color.common_white));
                    nextHolder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_white));


                    // The previously selected cell is painted in the assist font color, which
                    // differs from the colors the grid click listener uses for unselected cells.
                    CalendarItemHolder holder = (CalendarItemHolder) adapterView.getChildAt(mCurrentWeekIndex).getTag();
                    holder.mVDaySelector.setVisibility(View.INVISIBLE);
                    holder.mTvDate.setTextColor(getResources().getColor(R.color.common_assist_font_color));
                    holder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_assist_font_color));
                    // With the index updated here, a later grid click on the same position takes
                    // the early-return branch.
                    mCurrentWeekIndex = itemPosition;
                    updateReturnTodayIcon();
                }
            }
        });
    }

    /**
     * When true, the next grid click that changes the day does not scroll the list, and clears the
     * flag.
     */
    private boolean isListScroll;

    /**
     * Simulates a tap on the current page's grid, passing getChildAt(position) as the view, so the
     * grid's OnItemClickListener runs. The page for mCurrentPageIndex must already be instantiated
     * and laid out.
     */
    private void performCalendarItemClick(int position) {
        Log.d(TAG, "performCalendarItemClick in position = " + position);
        mSchedulePagerAdapter.getGridViewMap().get(mCurrentPageIndex)
                .performItemClick(mSchedulePagerAdapter.getGridViewMap().get(mCurrentPageIndex)
                        .getChildAt(position), position, 0);
    }

    /**
     * Set by the return button and consumed at the next idle pager state, so today's cell is
     * clicked only after the pager has reached today's page.
     */
    private boolean isReturnToday = false;

    @Click(R.id.img_return_to_today)
    public void returnToToday() {
        isReturnToday = true;
        // On today's page no scroll happens and no idle event will follow, so the cell is clicked
        // directly and the flag is cleared at once.
        if (mCurrentPageIndex != mTodayPageIndex) {
            mVpCalendar.setCurrentItem(mTodayPageIndex);
        } else {
            performCalendarItemClick(mTodayWeekIndex);
            isReturnToday = false;
        }
    }

    /**
     * True between a page change and the next click on the current index; it makes that click
     * clear all seven cells, mark the chosen one and scroll the list.
     */
    private boolean isCalendarPageChanged;

    private class SchedulePagerAdapter extends PagerAdapter {

        /**
         * Keyed by pager position and filled in instantiateItem. Re-instantiating a position
         * replaces its entry; destroyItem only detaches the view, so the entries remain.
         */
        Map<Integer, CalendarAdapter> gridViewAdapterMap = new HashMap<>();
        Map<Integer, GridView> gridViewMap = new HashMap<>();

        public SchedulePagerAdapter() {

        }

        public Map<Integer, CalendarAdapter> getGridViewAdapterMap() {
            return gridViewAdapterMap;
        }

        public Map<Integer, GridView> getGridViewMap() {
            return gridViewMap;
        }


        @Override
        public int getCount() {
            // A fixed count; the centre page 500 gives room to browse about 500 weeks either way.
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so the identity
            // check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the page is attached by container.addView below.
            View pagerItem = LayoutInflater.from(mContext).inflate(R.layout.fragment_course_schedule_tab_calendar_vp_grid, null);
            GridView calendarGrid = (GridView) pagerItem.findViewById(R.id.gv_calendar);
            CalendarAdapter gridAdapter = new CalendarAdapter();
            // The week offset comes from the page position, for example page 503 gives +3 weeks
            // and page 498 gives -2.
            gridAdapter.setOffset(position - 500);
            calendarGrid.setAdapter(gridAdapter);
            calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click on the already-selected index repaints only after a page change;
                    // otherwise it just refreshes the return icon.
                    if (position == mCurrentWeekIndex) {
                        // 翻页后重新设置选中状态
                        if (isCalendarPageChanged) {
                            // Clears every cell through getChildAt, so all seven children must be
                            // laid out before this runs.
                            for (int i = 0; i < parent.getCount(); i++) {
                                CalendarItemHolder nextUnSelectedHolder = (CalendarItemHolder) parent.getChildAt(i).getTag();
                                nextUnSelectedHolder.mVDaySelector.setVisibility(View.INVISIBLE);
                                nextUnSelectedHolder.mTvDate.setTextColor(getResources().getColor(R.color.common_font_color1));
                                nextUnSelectedHolder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_font_color2));
                            }

                            CalendarItemHolder selectedHolder = (CalendarItemHolder) view.getTag();
                            selectedHolder.mVDaySelector.setVisibility(View.VISIBLE);
                            selectedHolder.mTvDate.setTextColor(getResources().getColor(R.color.common_white));
                            selectedHolder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_white));
                            mSlvCourseScheduleDayList.setSelection(position);
                            isCalendarPageChanged = false;
                        }
                        updateReturnTodayIcon();
                        return;
                    }
                    // 选中点击的日期
                    CalendarItemHolder selectedHolder = (CalendarItemHolder) view.getTag();
                    selectedHolder.mVDaySelector.setVisibility(View.VISIBLE);
                    selectedHolder.mTvDate.setTextColor(getResources().getColor(R.color.common_white));
                    selectedHolder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_white));
                    // 取消上一次选中的日期
                    CalendarItemHolder lastHolder = (CalendarItemHolder) parent.getChildAt(mCurrentWeekIndex).getTag();
                    lastHolder.mVDaySelector.setVisibility(View.INVISIBLE);
                    lastHolder.mTvDate.setTextColor(getResources().getColor(R.color.common_font_color1));
                    lastHolder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_font_color2));
                    mCurrentWeekIndex = position;
                    // Scrolls the day list to the clicked day unless isListScroll is set, in which
                    // case the flag is cleared instead.
                    if (!isListScroll) {
                        mSlvCourseScheduleDayList.setSelection(position);
                    } else {
                        isListScroll = false;
                    }
                    updateReturnTodayIcon();
                }
            });
            // 保留当前的 adapter 和对应的 GridView
            gridViewAdapterMap.put(position, gridAdapter);
            gridViewMap.put(position, calendarGrid);
            container.addView(pagerItem);
            return pagerItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The return icon is hidden only when both the page and the cell match today; any other week
     * or day shows it.
     */
    private void updateReturnTodayIcon() {
        if (mCurrentPageIndex == mTodayPageIndex && mCurrentWeekIndex == mTodayWeekIndex) {
            mIvReturnToToday.setVisibility(View.INVISIBLE);
        } else {
            mIvReturnToToday.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds one week as seven cells; its calendar starts at now and is shifted by whole weeks in
     * setOffset.
     */
    private class CalendarAdapter extends BaseAdapter {

        private Calendar calendar = Calendar.getInstance();
        private int offset;
        private SimpleDateFormat formatter;

        public CalendarAdapter() {
            calendar.setTime(new Date());
            offset = 0;
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        }

        public void setOffset(int offset) {
            Log.d(TAG, "offset = " + offset);
            this.offset = offset;
            // The shift adds to the current calendar, so it must be applied once. Calling
            // setOffset(2) then setOffset(1) leaves the calendar three weeks ahead while offset
            // reads 1.
            calendar.add(Calendar.WEEK_OF_YEAR, this.offset);
        }

        public Calendar getCalendar() {
            return calendar;
        }


        @Override
        public int getCount() {
            return 7;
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
            CalendarItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_course_schedule_tab_calendar_vp_grid_item, null);
                holder = new CalendarItemHolder();
                holder.mVDaySelector = convertView.findViewById(R.id.v_day_selector);
                holder.mTvDate = (TextView) convertView.findViewById(R.id.txt_date);
                holder.mTvWeekDay = (TextView) convertView.findViewById(R.id.txt_week_day);
                holder.mVHasLessonIndicator = convertView.findViewById(R.id.v_has_lesson_indicator);
                convertView.setTag(holder);
            } else {
                holder = (CalendarItemHolder) convertView.getTag();
            }
            // Every cell computes the same year and week from the adapter's calendar; only
            // position picks the day within it.
            int weekIndex = CalendarUtil.getDateToWeekOfYear(calendar.getTime());
            Log.d(TAG, "year = " + calendar.get(Calendar.YEAR) + " weekIndex = " + weekIndex);
            initCurWeekData(holder, calendar.get(Calendar.YEAR), weekIndex, position);
            return convertView;
        }

        /**
         * 初始化当前周的数据
         *
         * @param weekIndex
         */
        private void initCurWeekData(CalendarItemHolder holder, int year, int weekIndex, int position) {
            // The week's start date plus position days gives the cell's date, so position 0 is the
            // week start and 6 is its last day.
            Date start = CalendarUtil.getWeekToStartDate(year, weekIndex);
            Date end = CalendarUtil.getWeekToEndDate(year, weekIndex);
            WeekBean curWeek = new WeekBean();
            curWeek.setYearToWeekIndex(weekIndex);
            curWeek.setStart(start);
            curWeek.setEnd(end);
            // This local calendar shadows the adapter field, so binding a cell never moves the
            // page's week.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curWeek.getStart());
            calendar.add(Calendar.DAY_OF_MONTH, position);
            Date date = calendar.getTime();
            holder.mTvDate.setText(calendar.get(Calendar.DATE) + "");
            // 今天显示为“今天”，其余显示星期
            if (DateUtils.isSameDate(date, new Date())) {
                if (isInit) {
                    mTodayWeekIndex = position;
                    mCurrentWeekIndex = position;
                    isInit = false;
                    // 初始化时将日期选中
                    holder.mVDaySelector.setVisibility(View.VISIBLE);
                    holder.mTvDate.setTextColor(getResources().getColor(R.color.common_white));
                    holder.mTvWeekDay.setTextColor(getResources().getColor(R.color.common_white));
                    mSlvCourseScheduleDayList.setSelection(mCurrentWeekIndex);
                }
                holder.mTvWeekDay.setText("今天");

            } else {
                holder.mTvWeekDay.setText(CalendarUtil.getDateToWeekStr(date));
            }
            // 是否有课日期指示器
            if (mStudentScheduleResult.has(formatter.format(date))) {
                holder.mVHasLessonIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.mVHasLessonIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Caches the four cell views on each cell through setTag; every listener reads them back from
     * getTag to repaint the selection.
     */
    private class CalendarItemHolder {
        TextView mTvDate;
        TextView mTvWeekDay;
        View mVHasLessonIndicator;
        View mVDaySelector;
    }


    /**
     * Puts the request-error blank page in mLlContainer. Reload clears it, re-adds mLlContent and
     * calls init, which checks the network again.
     */
    private void showNetworkErrorPage() {
        BlankPageView blankPageView = new BlankPageView(mLlContainer, true,
                BlankPageView.BlankPageType.BlankPageTypeReqError);
        blankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                mLlContainer.removeAllViews();
                mLlContainer.addView(mLlContent);
                init();
            }
        });
        blankPageView.show();
    }
}
