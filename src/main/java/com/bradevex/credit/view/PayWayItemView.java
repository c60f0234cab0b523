/*
 * A payment-option row that inflates a layout with an item icon, a title and a selection icon,
 * filling them from the item_icon, title_name and select_icon XML attributes. Selection is tracked
 * in isSelected and mirrored to the selection icon's selected state, so a state-list drawable on
 * that icon can switch image.
 */
package com.bradevex.credit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevex.credit.R;

public class PayWayItemView extends RelativeLayout {

    /**
     * Tracks selection separately from View's own selected state; setSelected and setUnSelected
     * only touch the icon when this flag changes.
     */
    boolean isSelected = false;
    Context mContext;
    ImageView ivItemIcon;
    ImageView ivSelectedIcon;
    TextView tvTitleName;

    int itemIconId;
    String titleName;
    int selectIconId;

    /**
     * When the view is built in code, no attributes are read, so the icons and title stay as the
     * layout defines them.
     */
    public PayWayItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PayWayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initView must run before the attributes are applied, since it creates the views they are
        // set on.
        initView();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayWayItemView);
        // An icon attribute left unset gives id 0, and getDrawable then throws.
        itemIconId = typedArray.getResourceId(R.styleable.PayWayItemView_item_icon, itemIconId);
        titleName = typedArray.getString(R.styleable.PayWayItemView_title_name);
        selectIconId = typedArray.getResourceId(R.styleable.PayWayItemView_select_icon, selectIconId);
        // Recycle after the last read; the values have already been read into the fields.
        typedArray.recycle();

        ivItemIcon.setImageDrawable(mContext.getResources().getDrawable(itemIconId));
        tvTitleName.setText(titleName);
        ivSelectedIcon.setImageDrawable(mContext.getResources().getDrawable(selectIconId));

    }

    public PayWayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayWayItemView);
        itemIconId = typedArray.getResourceId(R.styleable.PayWayItemView_item_icon, itemIconId);
        titleName = typedArray.getString(R.styleable.PayWayItemView_title_name);
        selectIconId = typedArray.getResourceId(R.styleable.PayWayItemView_select_icon, selectIconId);
        typedArray.recycle();

        ivItemIcon.setImageDrawable(mContext.getResources().getDrawable(itemIconId));
        tvTitleName.setText(titleName);
        ivSelectedIcon.setImageDrawable(mContext.getResources().getDrawable(selectIconId));
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.pay_way_view, this);
        ivItemIcon = (ImageView) findViewById(R.id.iv_item_icon);
        ivSelectedIcon = (ImageView) findViewById(R.id.iv_item_selected_icon);
        tvTitleName = (TextView) findViewById(R.id.tv_item_title);

    }

    /**
     * This is not View.setSelected(boolean). The no-argument form marks only the selection icon,
     * and calling it twice sets the icon once.
     */
    public void setSelected() {
        if (!isSelected) {
            isSelected = true;
            ivSelectedIcon.setSelected(true);
        }
    }

    public void setUnSelected() {
        if (isSelected) {
            isSelected = false;
            ivSelectedIcon.setSelected(false);
        }
    }


}
