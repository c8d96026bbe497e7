/*
 * Builds the screen where the user enters a mobile number to bind, with a title bar whose back
 * action hides the keyboard and returns through the owning activity. attachLayout wraps a content
 * layout in a ScrollView, then applyOrientation builds the portrait or landscape arrangement, and
 * updateLayoutForDirection skips the rebuild when the orientation has not changed. Both build
 * methods share the same cached views: each view is created once and then added again with new
 * layout params. The next button passes the trimmed number to the activity's account check.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.payview.customview.CountdownEditText;
import com.zentero.qcoinpay.payview.customview.CountdownEditText.CountdownListener;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

public class BindMobilePage extends BasePage {

	public static final String TAG = "BindMobileActPage";
	
	/**
	 * Child of the scroll view that holds the current orientation's arrangement; it is emptied on
	 * each orientation change.
	 */
	public RelativeLayout contentLayout;

	/**
	 * Created once and shared by both orientations.
	 */
	public RelativeLayout bindLayout;

	public TextView bindLabelView;

	public RelativeLayout inputRow;

	public TextView mobileLabel;
	
	public CountdownEditText mobileInput;
	
	public TextView nextButton;

	public ScrollView scrollView;

	public BindMobileAct bindActivity;

	/**
	 * bindActivity is set before initPage runs, so any override of this class reached from
	 * initPage already sees it.
	 */
	public BindMobilePage(Activity act, BindMobileAct bindMobile){
		super(act);
		bindActivity = bindMobile;
		initPage();
	}
	
	@Override
	public TitleBar createTitleBar(){
		TraceLog.log(TAG, "enter initTileBar.");
		
		TitleBar titleBar = new TitleBar(activity, null);
		titleBar.setTitle(StringRes.getString(StringKey.bind_mobile));
		titleBar.setId(ViewUtils.generateViewId());
        titleBar.setBackClickListener(new DebouncedClickListener() {
            @Override public void onSingleClick(View v) {
                // The keyboard is closed before goBack, so it does not stay open on whatever
                // screen follows.
                ViewUtils.hideKeyboard(activity);
                bindActivity.goBack();
            }
        });
		return titleBar;
	}
	
	/**
	 * Only "IS_PORT" and "IS_LAND" are accepted, and anything else is logged and ignored.
	 * direction is the inherited field that holds the current arrangement, so a second call with
	 * the same value leaves the views untouched.
	 */
	private void updateLayoutForDirection(String dir) {
        if (!"IS_PORT".equals(dir) && !"IS_LAND".equals(dir)) {
            TraceLog.log(TAG, "illegal param for updateViewByDirection!");
            return;
        }
        if (!dir.equals(direction)) {
            direction = dir;
            // Emptying contentLayout detaches bindLayout, so the build method can add it again
            // without it already having a parent.
            contentLayout.removeAllViews();
            if ("IS_PORT".equals(direction)) {
                buildPortraitLayout();
            } else {
                buildLandscapeLayout();
            }
        }
    }
    
    /**
     * Portrait arrangement: the label and input row are padded 15dp on each side, and the next
     * button is a fixed 330dp wide and centred. Each view is created on first use and reused after
     * that. Its layout params start as a (0, 0) placeholder, so the getLayoutParams cast below
     * always has an object to fill in.
     */
    private void buildPortraitLayout(){
        if(bindLayout == null){
            bindLayout = new RelativeLayout(activity);
            bindLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // Removing bindLayout's children detaches the label, input row and button left from an
        // earlier build, so they can be added again below.
        bindLayout.removeAllViews();
        bindLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bindLayout.getLayoutParams();
        // Here and below, -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        rl.width = -1;
        rl.height = -1;
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        contentLayout.addView(bindLayout, rl);
        
        if (bindLabelView == null) {
        	bindLabelView = new TextView(activity);
        	bindLabelView.setId(ViewUtils.generateViewId());
        	bindLabelView.setTextColor(0xff999999);
        	bindLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        	// The label text is fixed when the view is first created: the activity's bindLabel if
        	// it is non-empty, otherwise the default hint.
        	if (TextUtils.isEmpty(bindActivity.bindLabel)) {
        		bindLabelView.setText(StringRes.getString(StringKey.bind_mobile_hint1));
			} else {
				bindLabelView.setText(bindActivity.bindLabel);
			}
            bindLabelView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		
		rl = (RelativeLayout.LayoutParams) bindLabelView.getLayoutParams();
        rl.width = -1;
        rl.height = -2;
        rl.topMargin = ViewUtils.dipToPx(activity, 18);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        bindLabelView.setPadding(ViewUtils.dipToPx(activity, 15), 0, ViewUtils.dipToPx(activity, 15), 0);
        bindLayout.addView(bindLabelView, rl);
        
        if (inputRow == null) {
        	inputRow = new RelativeLayout(activity);
        	inputRow.setId(ViewUtils.generateViewId());
        	inputRow.setBackgroundDrawable(DrawableFactory.createBorderBackground(0xffffffff, 0, 0xffdddddd, 1));
        	inputRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		// inputRow still holds the label and input from the previous build as children, so it is
		// emptied before they are added again.
		inputRow.removeAllViews();
		rl = (RelativeLayout.LayoutParams) inputRow.getLayoutParams();
		rl.width = -1;
		rl.height = ViewUtils.dipToPx(activity, 51);
		// The ids come from generateViewId, so the row stays below the label in either
		// orientation.
		rl.addRule(RelativeLayout.BELOW, bindLabelView.getId());
		rl.topMargin = ViewUtils.dipToPx(activity, 10);
        inputRow.setPadding(ViewUtils.dipToPx(activity, 15), 0, ViewUtils.dipToPx(activity, 15), 0);
		bindLayout.addView(inputRow, rl);
		
		if (mobileLabel == null) {
			mobileLabel = new TextView(activity);
			mobileLabel.setId(ViewUtils.generateViewId());
			mobileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mobileLabel.setText(StringRes.getString(StringKey.mobile_phone_number));
			mobileLabel.setTextColor(0xff000000);
			mobileLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl = (RelativeLayout.LayoutParams) mobileLabel.getLayoutParams();
		rl.width = -2;
		rl.height = -2;
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		inputRow.addView(mobileLabel, rl);
		
		if (mobileInput == null) {
			mobileInput = new CountdownEditText(activity);
	        // At most eleven characters, typed on the numeric keypad that TYPE_CLASS_NUMBER
	        // requests. The text gets no other check here.
	        mobileInput.setMaxLength(11);
	        // The listener reads the nextButton field, which is assigned later in this same
	        // method. The button is disabled while the input's countdown runs and enabled again
	        // when it ends.
	        mobileInput.setCountdownListener(new CountdownListener() {
				@Override
				public void onCountdownStart() {
					nextButton.setEnabled(false);
				}
				
				@Override
				public void onCountdownFinish() {
					nextButton.setEnabled(true);
				}
			});
			mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			mobileInput.setId(ViewUtils.generateViewId());
			mobileInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mobileInput.setTextColor(0xff333333);
			mobileInput.setHintTextColor(0xff999999);
			mobileInput.setHint(StringRes.getString(StringKey.enter_mobile_hint));
			mobileInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl = (RelativeLayout.LayoutParams) mobileInput.getLayoutParams();
		rl.width = -1;
		rl.height = ViewUtils.dipToPx(activity, 45);
		rl.leftMargin = ViewUtils.dipToPx(activity, 15);
		rl.addRule(RelativeLayout.RIGHT_OF, mobileLabel.getId());
		rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		inputRow.addView(mobileInput, rl);
		
		if (nextButton == null) {
			nextButton = new TextView(activity);
	        nextButton.setOnClickListener(new DebouncedClickListener() {
	            @Override public void onSingleClick(View v) {
	                // The trimmed text is passed as it is, including an empty string when nothing
	                // was typed.
	                bindActivity.checkAccountExist(readMobileNumber());
	            }
	        });
			nextButton.setBackgroundDrawable(DrawableFactory.createButtonBackground(0xfffb6a00, 0xffcccccc, 0xffe15f00, ViewUtils.dipToPx(activity, 3)));
			// Starts disabled. In the code shown, only the countdown's finish callback enables it.
			nextButton.setEnabled(false);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nextButton.setTextColor(0xffffffff);
			nextButton.setText(StringRes.getString(StringKey.next_step));
			nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
		rl.width = ViewUtils.dipToPx(activity, 330);
		rl.height = ViewUtils.dipToPx(activity, 45);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		rl.addRule(RelativeLayout.BELOW, inputRow.getId());
		rl.topMargin = ViewUtils.dipToPx(activity, 25);
		bindLayout.addView(nextButton, rl);
    }
    
    /**
     * Landscape differs from portrait only in spacing and width. bindLayout itself carries the
     * 15dp side padding, the label's own padding is cleared so the two are not added together, and
     * the next button spans the full width instead of a fixed 330dp.
     */
    private void buildLandscapeLayout(){
    	final int padding = ViewUtils.dipToPx(activity, 15);
        
        if(bindLayout == null){
            bindLayout = new RelativeLayout(activity);
            bindLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        bindLayout.removeAllViews();
        bindLayout.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bindLayout.getLayoutParams();
        rl.width = -1;
        rl.height = -1;
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        contentLayout.addView(bindLayout, rl);
        
        if (bindLabelView == null) {
        	bindLabelView = new TextView(activity);
        	bindLabelView.setId(ViewUtils.generateViewId());
        	bindLabelView.setTextColor(0xff999999);
        	bindLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        	if (TextUtils.isEmpty(bindActivity.bindLabel)) {
        		bindLabelView.setText(StringRes.getString(StringKey.bind_mobile_hint1));
			} else {
				bindLabelView.setText(bindActivity.bindLabel);
			}
            bindLabelView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
        // Clears the 15dp padding that a portrait build may have left on the shared label view.
        bindLabelView.setPadding(0, 0, 0, 0);
		rl = (RelativeLayout.LayoutParams) bindLabelView.getLayoutParams();
        rl.width = -1;
        rl.height = -2;
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        rl.topMargin = ViewUtils.dipToPx(activity, 18);
        bindLayout.addView(bindLabelView, rl);
        
        if (inputRow == null) {
        	inputRow = new RelativeLayout(activity);
        	inputRow.setId(ViewUtils.generateViewId());
        	inputRow.setBackgroundDrawable(DrawableFactory.createBorderBackground(0xffffffff, 0, 0xffdddddd, 1));
        	inputRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		inputRow.removeAllViews();
		rl = (RelativeLayout.LayoutParams) inputRow.getLayoutParams();
		rl.width = -1;
		rl.height = ViewUtils.dipToPx(activity, 51);
		rl.addRule(RelativeLayout.BELOW, bindLabelView.getId());
		rl.topMargin = ViewUtils.dipToPx(activity, 10);
        inputRow.setPadding(ViewUtils.dipToPx(activity, 15), 0, ViewUtils.dipToPx(activity, 15), 0);
		bindLayout.addView(inputRow, rl);
		
		if (mobileLabel == null) {
			mobileLabel = new TextView(activity);
			mobileLabel.setId(ViewUtils.generateViewId());
			mobileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mobileLabel.setText(StringRes.getString(StringKey.mobile_phone_number));
			mobileLabel.setTextColor(0xff000000);
			mobileLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl = (RelativeLayout.LayoutParams) mobileLabel.getLayoutParams();
		rl.width = -2;
		rl.height = -2;
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		inputRow.addView(mobileLabel, rl);
		
		// Same creation code as in portrait. Whichever build runs first creates the views, and the
		// other one reuses them.
		if (mobileInput == null) {
			mobileInput = new CountdownEditText(activity);
	        mobileInput.setMaxLength(11);
	        mobileInput.setCountdownListener(new CountdownListener() {
				@Override
				public void onCountdownStart() {
					nextButton.setEnabled(false);
				}
				
				@Override
				public void onCountdownFinish() {
					nextButton.setEnabled(true);
				}
			});
			mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			mobileInput.setId(ViewUtils.generateViewId());
			mobileInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mobileInput.setTextColor(0xff333333);
			mobileInput.setHintTextColor(0xff999999);
			mobileInput.setHint(StringRes.getString(StringKey.enter_mobile_hint));
			mobileInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl = (RelativeLayout.LayoutParams) mobileInput.getLayoutParams();
		rl.width = -1;
		rl.height = ViewUtils.dipToPx(activity, 45);
		rl.leftMargin = ViewUtils.dipToPx(activity, 15);
		rl.addRule(RelativeLayout.RIGHT_OF, mobileLabel.getId());
		rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		inputRow.addView(mobileInput, rl);
		
		if (nextButton == null) {
			nextButton = new TextView(activity);
	        nextButton.setOnClickListener(new DebouncedClickListener() {
	            @Override public void onSingleClick(View v) {
	                bindActivity.checkAccountExist(readMobileNumber());
	            }
	        });
			nextButton.setBackgroundDrawable(DrawableFactory.createButtonBackground(0xfffb6a00, 0xffcccccc, 0xffe15f00, ViewUtils.dipToPx(activity, 3)));
			nextButton.setEnabled(false);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nextButton.setTextColor(0xffffffff);
			nextButton.setText(StringRes.getString(StringKey.next_step));
			nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
		// Full width inside bindLayout's 15dp padding, compared with the fixed 330dp used in
		// portrait.
		rl.width = -1;
		rl.height = ViewUtils.dipToPx(activity, 45);
		rl.addRule(RelativeLayout.BELOW, inputRow.getId());
		rl.topMargin = ViewUtils.dipToPx(activity, 25);
		bindLayout.addView(nextButton, rl);
    }

    /**
     * The ScrollView and contentLayout must exist before applyOrientation, because both build
     * methods add their views into contentLayout.
     */
    @Override
    public void attachLayout(RelativeLayout parent, Configuration config){
    	scrollView = new ScrollView(activity);
        parent.addView(scrollView, new RelativeLayout.LayoutParams(-1, -1));

        contentLayout = new RelativeLayout(activity);
        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(-1, -1));
        
        applyOrientation(config);
    }
    
    @Override
    public void applyOrientation(Configuration config) {
        final int orientation = config.orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            updateLayoutForDirection("IS_PORT");
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            updateLayoutForDirection("IS_LAND");
        }else{
            // ORIENTATION_UNDEFINED, or any other value, falls back to the portrait arrangement.
            updateLayoutForDirection("IS_PORT");
        }
    }

	/**
	 * Leading and trailing whitespace is trimmed, so an empty field gives an empty string.
	 */
	private String readMobileNumber() {
		return mobileInput.getText().toString().trim();
	}

    @Override
    public void handleExit() {
        // Exit handling is handed to the owning activity.
        bindActivity.handleExit();
    }
}
