/*
 * A row of five toggleable tag views whose labels come from a string list. Each tap flips that
 * tag's selected state. getSelectedTags walks the views in layout order and returns the label at
 * each selected position, so labels and views stay paired by index.
 */
package com.bradevex.credit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevex.credit.R;

import java.util.ArrayList;

public class TagsView extends LinearLayout implements View.OnClickListener {


    Context mContext;
    TextView rb1;
    TextView rb2;
    TextView rb3;
    TextView rb4;
    TextView rb5;

    /**
     * initView fixes the order as rb1 to rb5, giving indexes 0 to 4 into tags.
     */
    ArrayList<TextView> mTagViews = new ArrayList<TextView>();
    ArrayList<String> tags = null;


    public TagsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initView();
    }

    /**
     * mStr needs at least five entries, or get throws IndexOutOfBoundsException; extra entries are
     * kept in tags but have no view. The list itself is stored, not copied.
     */
    public void setTagsText(ArrayList<String> mStr) {
        tags = mStr;
        rb1.setText(mStr.get(0));
        rb2.setText(mStr.get(1));
        rb3.setText(mStr.get(2));
        rb4.setText(mStr.get(3));
        rb5.setText(mStr.get(4));
    }

    /**
     * Example: with tags [a, b, c, d, e] and rb2 and rb4 selected, this returns [b, d]; with none
     * selected it returns an empty list. tags must be set before any tag is selected, since only
     * selected positions read it.
     */
    public ArrayList<String> getSelectedTags() {

        ArrayList<String> arr = new ArrayList<String>();
        for (int i = 0; i < mTagViews.size(); i++) {
            TextView rb = mTagViews.get(i);
            if (rb.isSelected()) {
                arr.add(tags.get(i));
            }

        }
        return arr;
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.tags_views, this);
        rb1 = (TextView) findViewById(R.id.rb1);
        rb2 = (TextView) findViewById(R.id.rb2);
        rb3 = (TextView) findViewById(R.id.rb3);
        rb4 = (TextView) findViewById(R.id.rb4);
        rb5 = (TextView) findViewById(R.id.rb5);

        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);

        mTagViews.add(rb1);

        mTagViews.add(rb2);

        mTagViews.add(rb3);

        mTagViews.add(rb4);

        mTagViews.add(rb5);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.rb1:
                setIndexTag(rb1);
                break;
            case R.id.rb2:
                setIndexTag(rb2);
                break;
            case R.id.rb3:
                setIndexTag(rb3);
                break;
            case R.id.rb4:
                setIndexTag(rb4);
                break;
            case R.id.rb5:
                setIndexTag(rb5);
                break;

        }

    }

    /**
     * Toggles, so a second tap on the same tag clears it; no other tag is affected.
     */
    private void setIndexTag(TextView rb) {


        rb.setSelected(!rb.isSelected());
    }
}
