/*
 * A compound view that inflates the appraise layout and turns taps on its three rows and its
 * underlined "more" text into one callback. initView wires each clickable child to this view's
 * onClick. onClick maps the tapped child to an index and forwards it with the type stored by
 * setAppraiseTouchListener. Until a listener is set, taps are ignored.
 */
package com.bradevex.credit.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevex.credit.R;

public class AppraiseView extends RelativeLayout implements View.OnClickListener {


    Context mContext;


    /**
     * 评价主题
     */
    TextView tv_appraise_title;

    RelativeLayout rl1;
    ImageView apprasise_person_icon1;

    TextView tv_apprasise_person1;
    RelativeLayout rl2;
    ImageView apprasise_person_icon2;

    TextView tv_apprasise_person2;

    RelativeLayout rl3;

    ImageView apprasise_person_icon3;
    TextView tv_apprasise_person3;
    TextView tv_more;


    /**
     * Candidate values for the type passed to setAppraiseTouchListener; this class only stores and
     * echoes the type and never compares against these.
     */
    public static final int APPRAISE_TYPE_1 = 0x001;
    public static final int APPRAISE_TYPE_2 = 0x002;

    /**
     * Receives the tapped position (0, 1 or 2 for the three rows, 3 for the more link) together
     * with the type given when the listener was set.
     */
    public static interface AppraiseTouchListener {
        public void itemtouch(int index, int type);
    }


    private AppraiseTouchListener onClikListener;

    /**
     * Echoed back in every callback; it stays 0 if setAppraiseTouchListener is never called.
     */
    private int type = 0;

    public AppraiseView(Context context) {
        super(context);

        mContext = context;

        initView();
    }

    public AppraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
    }

    public AppraiseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        initView();
    }

    /**
     * Replaces any earlier listener and type. Passing null turns the callbacks off, since onClick
     * checks for null before each call.
     */
    public void setAppraiseTouchListener(AppraiseTouchListener appRaiseTouchListener,int type) {
        this.onClikListener = appRaiseTouchListener;
        this.type = type;
    }

    /**
     * Called from every constructor, so the fields are filled before any setter can run. Each
     * lookup depends on the ids in the inflated layout.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.appraise_view, this);
        tv_appraise_title = (TextView) findViewById(R.id.tv_appraise_title);

        apprasise_person_icon1 = (ImageView) findViewById(R.id.apprasise_person_icon1);
        apprasise_person_icon2 = (ImageView) findViewById(R.id.apprasise_person_icon2);
        apprasise_person_icon3 = (ImageView) findViewById(R.id.apprasise_person_icon3);
        tv_apprasise_person1 = (TextView) findViewById(R.id.tv_apprasise_person1);
        tv_apprasise_person2 = (TextView) findViewById(R.id.tv_apprasise_person2);
        tv_apprasise_person3 = (TextView) findViewById(R.id.tv_apprasise_person3);
        tv_more = (TextView) findViewById(R.id.tv_more);
        // setFlags replaces the whole flag set, so the paint ends up with the underline flag
        // alone.
        tv_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);

        tv_more.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Example: after setAppraiseTouchListener(l, APPRAISE_TYPE_2), a tap on rl2 calls
        // l.itemtouch(1, 2). Ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.rl1:
                if (onClikListener != null) {
                    onClikListener.itemtouch(0, type);
                }
                break;
            case R.id.rl2:
                if (onClikListener != null) {
                    onClikListener.itemtouch(1, type);
                }
                break;
            case R.id.rl3:
                if (onClikListener != null) {
                    onClikListener.itemtouch(2, type);
                }
                break;
            case R.id.tv_more:
                if (onClikListener != null) {
                    onClikListener.itemtouch(3, type);
                }
                break;

            default:
                break;
        }
    }
}
