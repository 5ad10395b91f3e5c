/*
 * Lays out views produced by an Adapter as equal-width rows of columnCount cells. When a maximum
 * line count is set and the items need more than one page, it spreads the rows over the pages of a
 * ViewPager with a row of indicator dots below it. setAdapter resets the layout, works out the
 * page count and prepares the pages and dots, then calls bindView, which groups adapter views into
 * rows and hands each row to addLayout. addLayout attaches each row either directly or to its
 * page, and the pager and dots are attached only once the last row has been placed. Short rows are
 * padded with a weighted filler that addItem later fills with further views one at a time.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <br>类描述:多个view的线性布局
 * <br>功能详细描述:自适应宽度，多个view占据一行，多行能够翻页
 */
public class CommonGridView extends LinearLayout{

    /**
     * Source of cell views; bindView calls getView with a null convert view and a null parent for
     * every position.
     */
    public Adapter adapter;//列表填充适配器
    /**
     * Number of cells per row; every row divides its width into this many equal weights.
     */
    public int columnCount = 3;//每行包含的最大view数量
    public List<HashMap<String, Object>> tableRowsList;//列表存储数据

    public ItemClick itemClick = null;//单击事件
    public ItemLongClick itemLongClick = null;//长按事件

    /**
     * Filler at the end of the last short row; addItem places new views inside it.
     */
    public LinearLayout blank = null;//记录空的view
    /**
     * Number of cell slots the filler still covers; 0 means the next addItem starts a new row.
     */
    int blankNum = 0;//记录空的view数目
    /**
     * Rows per page; 0 or less turns paging off.
     */
    public int maxLine = 0;//最大行数
    /**
     * Only a value above 1 makes setAdapter build a pager; it is recomputed only when maxLine is
     * positive.
     */
    public int page = 0;//分页数目
    private int allLines = 1;//总共有多少行

    public int parentLayout;//父view

    /**
     * One vertical container per page, built once per setAdapter call and reused by the pager
     * adapter.
     */
    private ArrayList<LinearLayout> viewList;//多行view
    public CommonViewpager viewPager;
    private ViewGroup pointgroup;
    private ImageView[] pointarr;
    /**
     * Count of rows placed so far while paging, used to pick each row's page and to detect the
     * last row.
     */
    private int currentLin = 0;//记录当前加载的行数


    public CommonGridView(Context context) {
        this(context, null);
    }

    public CommonGridView(Context context, AttributeSet atts) {
        super(context, atts);

        // Attribute indexes 0, 1 and 2 map to column count, parent layout and maximum lines; only
        // attributes actually set are visited, so the others keep their field defaults.
        TypedArray ta = context.obtainStyledAttributes(atts, R.styleable.CommonGridView);//获取自定义属性
        int N = ta.getIndexCount();//获取属性数量
        for (int i = 0; i < N; i++) {//根据属性获取属性值
            int index = ta.getIndex(i);//获取索引值
            switch (index) {
                case 0://col列的总数
                    int cont = ta.getInt(0, 0);
                    setColumnCount(cont);
                    break;
                case 1://父view
                    int parentLayout = ta.getInt(1, 0);
                    setParentLayout(parentLayout);
                    break;
                case 2://最大行数
                    maxLine = ta.getInt(2, 0);
                    break;
            }
        }
        ta.recycle();
    }

    public void setAdapter(Adapter adapter){
        setAdapter(adapter, null, null);
    }

    public void setAdapter(Adapter adapter, ItemClick itemClick){
        setAdapter(adapter, itemClick, null);
    }

    /**
     * Null listeners leave previously stored ones in place, so a later call with null does not
     * remove them.
     */
    public void setAdapter(Adapter adapter, ItemClick itemClick, ItemLongClick itemLongClick){
        if (itemClick != null) {
            this.itemClick = itemClick;
        }
        if (itemLongClick != null) {
            this.itemLongClick = itemLongClick;
        }
        this.adapter = adapter;
        setOrientation(LinearLayout.VERTICAL);
        // A new adapter replaces the rows of the last one and starts paging from its first row.
        removeAllViews();
        // Restarting currentLin makes paged rows begin on page 0, and clearing blankNum makes the
        // next addItem open a new row.
        currentLin = 0;
        blankNum = 0;

        //判断时候要分页
        int count = adapter.getCount();
        if(maxLine>0) {
            // Example with 3 columns and 2 lines per page (6 items a page): 7 items give 7/6 = 1,
            // plus 1, so 2 pages; 12 items give 3, and the exact-multiple check lowers it to 2; 0
            // items give 0. The division is already integer, so floor changes nothing. allLines
            // rounds up, so 7 items make 3 rows and 12 make 4.
            page = (int) Math.floor(count / (maxLine * columnCount)) + 1;
            //占位的可能齐好是栏目的倍数
            page = (page - 1) * maxLine * columnCount == count ? page - 1 : page;
            //实际生成的行数
            allLines = (count + columnCount - 1) / columnCount;
        }
        //如果分页创建viewpager
        if(page>1) {
            // Pages are created empty here; addLayout fills them row by row.
            viewList = new ArrayList<LinearLayout>();
            viewPager = new CommonViewpager(getContext());
            for(int i=0;i<page;i++){
                LinearLayout lay =new LinearLayout(getContext());
                lay.setOrientation(LinearLayout.VERTICAL);
                viewList.add(lay);
            }
            //创建小点
            LinearLayout pointCont =new LinearLayout(getContext());
            pointgroup = pointCont;
            pointCont.setGravity(Gravity.CENTER_HORIZONTAL);
            pointCont.setOrientation(LinearLayout.HORIZONTAL);
            pointarr = new ImageView[page];
            // 循环加入点点
            for (int i = 0; i < page; i++) {
                ImageView img =new ImageView(getContext());
                // Each dot is 6dp square with 5dp side and top margins and 10dp below; the first
                // page's dot starts focused.
                LinearLayout.LayoutParams po = new LinearLayout.LayoutParams(App.dip2px(getContext(),6),App.dip2px(getContext(),6));
                po.setMargins(App.dip2px(getContext(),5),App.dip2px(getContext(),5),App.dip2px(getContext(),5), App.dip2px(getContext(),10));
                img.setLayoutParams(po);
                pointarr[i] = img;
                if (i == 0) {
                    pointarr[i].setBackgroundResource(R.mipmap.viewpage_point_focused);
                } else {
                    pointarr[i].setBackgroundResource(R.mipmap.viewpage_point_unfocused);
                }
                pointgroup.addView(pointarr[i]);
            }
        }
        bindView();

    }

    public void bindView(){
        int count = adapter.getCount();//需要填充的数据量
        TableRow tableRow = null;//列表项
        TableCell[] tableRows = null;//列表
        // j counts cells in the row being built; when it reaches columnCount the row is emitted
        // and j restarts at 0.
        int j=0;

        for(int i=0;i<count;i++){
            j++;
            // One array of columnCount cells is allocated and reused for every row, which works
            // because addLayout moves the views out before later items overwrite the slots. With
            // no items it is never created and no row is added.
            if(i==0)tableRows = new TableCell[getColumnCount()];//列表大小

            View view = adapter.getView(i,null,null);
            tableRows[j-1] = new TableCell(view);

            // The full-row test comes first so that a final row that is exactly full is not added
            // a second time by the branch below.
            if(j==getColumnCount()){
                j=0;
                tableRow = new TableRow(tableRows);
                LinearLayout lay =new LinearLayout(getContext());
                addLayout(lay,tableRows,tableRow.getSize(),tableRow);
            } else if (i >= count-1 && j>0) {
                // Reached only at the last item of a short row: passing j instead of the array
                // length makes addLayout skip slots still holding the previous row's views. With 7
                // items and 3 columns this emits rows of 3, 3 and then 1.
                tableRow = new TableRow(tableRows);
                LinearLayout lay =new LinearLayout(getContext());
                addLayout(lay,tableRows,j,tableRow);
            }
        }
    }


    public void addLayout(LinearLayout lay,TableCell[] tableRows,int size,TableRow tableRow) {
        // Width 0 with weight 1 gives every cell an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lay.setGravity(Gravity.LEFT);
        lay.setOrientation(LinearLayout.HORIZONTAL);

        for(int k=0;k<size;k++){
            final View remoteView = (View) tableRow.getCellValue(k).getValue();
            //为图标设置监听
            if(itemClick!=null) {
                remoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClick.click(view);
                    }
                });
            }
            if(itemLongClick!=null) {
                remoteView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        itemLongClick.click(view);
                        // Returning true consumes the long press so the plain click does not also
                        // fire.
                        return true;
                    }
                });
            }

            lay.addView(remoteView,k,lp);
        }
        // The filler's weight equals the missing cells, so cells in a short row stay as wide as in
        // a full one; for 3 columns and 1 item it takes weight 2. It is recorded for addItem.
        if (size < columnCount) {
            int blanks = columnCount - size;
            LinearLayout.LayoutParams unviewParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,blanks);
            blank = new LinearLayout(getContext());
            blankNum = blanks;
            lay.addView(blank, unviewParam);
        }
        //设置行宽度
        LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(-1,  LayoutParams.WRAP_CONTENT);
        if(page>1) {
            // Integer division already rounds down: with 2 lines per page, rows 0 and 1 go to page
            // 0 and rows 2 and 3 to page 1.
            int currentPage = (int)Math.floor(currentLin/maxLine);

            viewList.get(currentPage).addView(lay,layp);
            currentLin++;
            // The pager and dots are attached only after the final row, so every page is complete
            // when the adapter is set.
            if(currentLin==allLines) {
                viewPager.setAdapter(getPagerAdapter());
                //设置页面改变监听
                pointChangeListener pointListener = new pointChangeListener();
                viewPager.setOnPageChangeListener(pointListener);
                addView(viewPager);//添加viewpager
                addView(pointgroup,layp);//添加小点
            }
        } else {
            addView(lay,layp);
        }
    }

    //分页监听类
    public class pointChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageSelected(int position) {
            // Leaves the dot for the selected page focused and every other dot unfocused; pointarr
            // holds one dot per page.
            for(int i=0;i<pointarr.length;i++){
                pointarr[position].setBackgroundResource(R.mipmap.viewpage_point_focused);
                if(position!=i)pointarr[i].setBackgroundResource(R.mipmap.viewpage_point_unfocused);
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    //添加子view方法
    public void addItem(View view){
        // With no pending filler the view starts a new row of one cell, followed by a filler
        // covering the other columnCount - 1 slots; with one column no filler is made, so each
        // item gets its own row.
        if(blankNum==0){
            LinearLayout lay = createLayout();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lay.addView(view,lp);
            if(columnCount>1){
                int blanks = columnCount-1;
                LinearLayout.LayoutParams unviewParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,blanks);
                blank = new LinearLayout(getContext());
                blankNum = blanks;
                lay.addView(blank,unviewParam);
            }
            // Rows built here are added to this layout directly, not to a pager page, and their
            // views get no click listeners.
            addView(lay);
        } else {
            // Otherwise the view goes into the filler with weight 1 and, if slots remain, a
            // smaller filler of weight blankNum is nested after it. For 3 columns and a filler of
            // weight 2, the first addItem splits it into the view and a weight-1 filler, each a
            // third of the row; the second fills that last third and brings blankNum to 0.
            LinearLayout.LayoutParams blankPar = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
            blank.addView(view,blankPar);
            blankNum--;
            if(blankNum>0) {
                LinearLayout  newblank =  new LinearLayout(getContext());
                LinearLayout.LayoutParams newblankPar = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,blankNum);
                blank.addView(newblank,newblankPar);
                blank = newblank;
            }
        }
    }

    //创建lay
    public LinearLayout createLayout(){
        LinearLayout lay = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(layoutParam);
        lay.setGravity(Gravity.LEFT);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        return lay;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(int parentLayout) {
        this.parentLayout = parentLayout;
    }


    //得到适配器
    public PagerAdapter getPagerAdapter(){
        // Pages are the prebuilt containers in viewList; instantiateItem attaches one to the pager
        // and returns it as its key, which is why isViewFromObject compares identity and
        // destroyItem only detaches it.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            //得到分页数量
            @Override
            public int getCount() {

                return viewList.size();
            }

            //销毁分页布局
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            //设置分页布局
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(-1,  LayoutParams.WRAP_CONTENT);
                container.addView(viewList.get(position),layp);
                return viewList.get(position);
            }

        };
        return adapter;
    }


    /**
     * 每行布局
     */
    public class TableRow {

        private TableCell[] cell;//每行的个体

        public TableRow(TableCell[] cell) {
            this.cell =  cell;
        }

        /**
         * Returns the array length, not the number of filled cells, which is why bindView passes
         * its own count for a short row.
         */
        public int getSize() {
            return cell.length;
        }

        public TableCell getCellValue(int i) {
            // Indexes past the end give null instead of throwing.
            if(i>=getSize())return null;
            return cell[i];
        }

        public int getCellCount() {
            return cell.length;
        }

        public int getLastCellCount() {
            return 0;
        }
    }

    /**
     * View类
     */
    public static class TableCell{
        /**
         * Held as Object; addLayout casts it to View.
         */
        private Object value;

        public TableCell(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    //创建监听回调
    public interface ItemClick {
        /**
         * Receives the clicked cell view itself.
         */
        void click(View view);
    }
    public interface ItemLongClick {
        void click(View view);
    }

}
