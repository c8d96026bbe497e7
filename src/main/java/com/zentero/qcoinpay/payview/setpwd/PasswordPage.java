/*
 * Builds a payment-password setup form entirely in code: the user enters the login password, types
 * a new payment password twice, picks a security question and types its answer. The constructor
 * builds the whole view tree at once. The host shows it through getRootLayout and forwards the
 * system back key to onBackPressed. Tapping the question row lazily adds a dimmed list overlay on
 * top of the form inside the same root. Picking an item updates the shown text and questionIndex,
 * which the confirm handler reads and sends with the other values to the page controller.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.listener.PayListener2;
import com.zentero.qcoinpay.config.SafeQuestions;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.image.ResourceLoader;
import com.zentero.qcoinpay.payview.adapter.QuestionAdapter;
import com.zentero.qcoinpay.payview.customview.QuestionSelectorView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ScreenUtils;
import com.zentero.qcoinpay.utils.ToastUtils2;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * 设置密码的框架
 */
public class PasswordPage {
	/**
	 * Tag for the debug traces written while a finger moves over the question row.
	 */
	private static final String TAG = "PassWordPage";
	private Activity activity;
	/**
	 * Receives both back navigation and the final submission; this page only checks the input and
	 * hands the values on.
	 */
	private PayListener2 pageController;
	/**
	 * Holds the form and, once opened, the question overlay above it; its measured size also sets
	 * the width of the question list.
	 */
	private RelativeLayout rootLayout;

	// 安全问题列表
	private RelativeLayout popupLayout;
	/**
	 * Stays null until the question list is first shown; onBackPressed relies on that to know
	 * whether an overlay exists.
	 */
	private ListView questionList;
	/**
	 * Shown in the account title and passed to the password rule check along with the other
	 * inputs.
	 */
	private String loginName;

	// 图片资源加载器
	private ResourceLoader resources;

	// -------------这些为设置密码时需要传递的参数		

	private EditText loginPwdEdit;
	/**
	 * Payment password field; both it and confirmPwdEdit cap input at 18 characters.
	 */
	private EditText payPwdEdit;
	private EditText confirmPwdEdit;

	/**
	 * Shows the text of the currently chosen security question inside the tappable row.
	 */
	private QuestionSelectorView questionView;
	private EditText answerEdit;
	/**
	 * Question numbers sent to the controller start at 7, so list position 0 maps to 7. This
	 * default matches questions[0], which the row shows first.
	 */
	private int questionIndex = 7;// 默认对应第一个问题

	/**
	 * Fetches the resource loader before building the layout, because buildLayout reads drawables
	 * from it; the views exist as soon as the constructor returns.
	 */
	public PasswordPage(Activity activity, String loginName,
			PayListener2 pageController) {
		this.activity = activity;
		this.pageController = pageController;
		this.resources = ResourceLoader.getInstance(activity);
		this.loginName = loginName;
		buildLayout(loginName);
	}

	/**
	 * Stacks a title bar, a banner image and a scrollable form vertically. It wires the back
	 * button, the question row's touch handling and the confirm button's validation.
	 */
	private void buildLayout(final String loginName) {

		// 获取各种尺寸大小
		int gap = ViewUtils.dip2px(activity, 3);
		int paddingGap = 0;
		// Padding is one twelfth of the shorter screen side, e.g. a 1080x1920 portrait screen
		// gives 90 px on every side of the form.
		if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity)) {
			paddingGap = ScreenUtils.getScreenHeight(activity) / 12;
		} else {
			paddingGap = ScreenUtils.getScreenWidth(activity) / 12;
		}

		int gap2 = ViewUtils.dip2px(activity, 8);
		int gap3 = ViewUtils.dip2px(activity, 12);

		// 创建布局的根节点，跟节点为相对布局
		rootLayout = new RelativeLayout(activity);

		// 垂直线性布局
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		// 导航条
		TitleBar titleBar = new TitleBar(activity, null);
		titleBar.setId(ViewUtils.generateViewId());
		// Title-bar back does the same as the system back key when no overlay is open: it asks the
		// controller to leave this page.
		titleBar.setOnBackClickListener(new DebouncedClickListener() {
			@Override
			public void onSingleClick(View v) {
				pageController.goBack(PasswordPage.class.getName(),
						200);
			}
		});
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 48));
		page.addView(titleBar, titleBarParams);

		ImageView firstCard = new ImageView(activity);
		// FIT_XY stretches the banner to the full width, ignoring its aspect ratio.
		firstCard.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		firstCard.setImageDrawable(resources
				.getDrawable(1073741842));

		page.addView(firstCard, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 信息填写区域
		LinearLayout formLabel = new LinearLayout(activity);
		formLabel.setOrientation(LinearLayout.VERTICAL);
		formLabel.setPadding(paddingGap, paddingGap, paddingGap, paddingGap);

		// 第一个标题，注册名
		TextView accountTitle = new TextView(activity);
		accountTitle.setSingleLine();
		accountTitle.setTextColor(Color.rgb(51, 51, 51));
		accountTitle.setTextSize(16);
		accountTitle.setText(StringRes.getString(StringKey.tip_logname) + loginName);
		formLabel.addView(accountTitle);

		// 第一个填框，登陆密码
		loginPwdEdit = new EditText(activity);
		loginPwdEdit.setSingleLine();
		loginPwdEdit.setTextColor(Color.rgb(51, 51, 51));
		loginPwdEdit.setTextSize(14);
		loginPwdEdit.setHintTextColor(Color.GRAY);
		loginPwdEdit.setPadding(gap, gap, gap, gap);
		loginPwdEdit.setBackgroundDrawable(resources
				.getDrawable(-1073741820));

		loginPwdEdit.setHint(StringRes.getString(StringKey.tip_logpwd));
		// The password variation only takes effect combined with TYPE_CLASS_TEXT; it masks the
		// typed characters.
		loginPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams loginPwdParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 33.5f));
		loginPwdParams.topMargin = gap2;
		formLabel.addView(loginPwdEdit, loginPwdParams);

		// 第二个填框，设置支付密码
		payPwdEdit = new EditText(activity);
		payPwdEdit.setSingleLine();
		payPwdEdit.setTextColor(Color.rgb(51, 51, 51));
		payPwdEdit.setTextSize(14);
		payPwdEdit.setFilters(new InputFilter[] { new LengthFilter(18) });
		payPwdEdit.setHintTextColor(Color.GRAY);
		payPwdEdit.setPadding(gap, gap, gap, gap);
		payPwdEdit.setBackgroundDrawable(resources
				.getDrawable(-1073741820));

		payPwdEdit.setHint(StringRes.getString(StringKey.tip_setpay_pwd));
		payPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams quotaPwdParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 33.5F));
		quotaPwdParams.topMargin = gap2;
		formLabel.addView(payPwdEdit, quotaPwdParams);

		// 第三个填框，确认支付密码
		confirmPwdEdit = new EditText(activity);
		confirmPwdEdit.setSingleLine();
		confirmPwdEdit.setTextColor(Color.rgb(51, 51, 51));
		confirmPwdEdit.setTextSize(14);
		confirmPwdEdit.setFilters(new InputFilter[] { new LengthFilter(18) });
		confirmPwdEdit.setHintTextColor(Color.GRAY);
		confirmPwdEdit.setPadding(gap, gap, gap, gap);
		confirmPwdEdit.setBackgroundDrawable(resources
				.getDrawable(-1073741820));

		confirmPwdEdit.setHint(StringRes.getString(StringKey.tip_surepay_pwd));
		confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams checkPwdParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 33.5F));
		checkPwdParams.topMargin = gap2;
		formLabel.addView(confirmPwdEdit, checkPwdParams);
		
		TextView pwdDescription = new TextView(activity);
		pwdDescription.setTextColor(Color.GRAY);
		pwdDescription.setTextSize(12);
		pwdDescription.setText(StringRes.getString(StringKey.tip_pwd_des_new));
		LinearLayout.LayoutParams pwdDesParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pwdDesParams.topMargin = gap2;
		formLabel.addView(pwdDescription, pwdDesParams);


		// 第四个填框，填写安全问题

		TextView questionTitle = new TextView(activity);
		questionTitle.setTextColor(Color.rgb(51, 51, 51));
		questionTitle.setTextSize(16);
		questionTitle.setText(StringRes.getString(StringKey.tip_setsafe_question));
		LinearLayout.LayoutParams questionTitleParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		questionTitleParams.topMargin = gap3;
		formLabel.addView(questionTitle, questionTitleParams);

		// Declared final so the anonymous touch listener below can swap between the two
		// backgrounds.
		final Drawable normalBg = resources
				.getDrawable(-1073741818);
		final Drawable pressedBg = resources
				.getDrawable(-1073741817);

		RelativeLayout questionView2 = new RelativeLayout(activity);

		questionView2.setBackgroundDrawable(normalBg);
		questionView2.setPadding(gap, gap, gap, gap);
		questionView2.setFocusable(true);
		questionView2.setFocusableInTouchMode(true);

		// Hand-made press feedback. DOWN shows the pressed background. MOVE shows it only while
		// the finger stays inside the view. CANCEL or OUTSIDE restores the normal one. An UP
		// strictly inside opens the list. Returning true consumes every event, so the row gets no
		// ordinary click callbacks.
		questionView2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent moveevent) {
				int wid = v.getWidth();
				int height = v.getHeight();

				switch (moveevent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundDrawable(pressedBg);
					break;
				case MotionEvent.ACTION_MOVE:
					TraceLog.debug(TAG,
							"onTouch---moveevent.getX() = " + moveevent.getX()
									+ "event.getY() = " + moveevent.getY()
									+ "rect = " + "wid= " + wid + "height= "
									+ height);

					// The move check treats x equal to the width as inside. The UP check needs x
					// strictly between 0 and the width, so a release exactly on an edge does not
					// open the list.
					if (moveevent.getX() > wid || moveevent.getX() < 0
							|| moveevent.getY() > height
							|| moveevent.getY() < 0) {
						TraceLog.debug(TAG,
								"onTouch---moveevent.getX() = "
										+ moveevent.getX() + "event.getY() = "
										+ moveevent.getY() + "rect = " + "wid= "
										+ wid + "height= " + height);
						v.setBackgroundDrawable(normalBg);
					} else {
						v.setBackgroundDrawable(pressedBg);
					}

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					v.setBackgroundDrawable(normalBg);
					break;
				case MotionEvent.ACTION_UP:
					// The normal background is restored here before showing the list, so the row
					// does not stay pressed behind the overlay.
					if (moveevent.getX() < wid && moveevent.getX() > 0
							&& moveevent.getY() < height
							&& moveevent.getY() > 0) {
						v.setBackgroundDrawable(normalBg);
						showQuestionList();
					}
					break;
				default:

					break;
				}
				return true;
			}
		});

		ImageView dropDownView = new ImageView(activity);
		// Given an id so the question text can be laid out LEFT_OF the arrow and never run under
		// it.
		dropDownView.setId(ViewUtils.generateViewId());
		resources.loadIntoImageView(dropDownView, 1073741839);
		RelativeLayout.LayoutParams dropDownViewParams = new RelativeLayout.LayoutParams(
				ViewUtils.dip2px(activity, 12.5F), ViewUtils.dip2px(activity, 7.5F));
		dropDownViewParams.setMargins(gap, gap, gap, gap);
		dropDownViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		dropDownViewParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		questionView2.addView(dropDownView, dropDownViewParams);

		questionView = new QuestionSelectorView(activity);
		questionView.setTextSize(14);
		questionView.setTextColor(Color.rgb(51, 51, 51));
		questionView.setQuestions(SafeQuestions.questions);
		// Initial text must agree with the default questionIndex of 7.
		questionView.setText(SafeQuestions.questions[0]);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.LEFT_OF, dropDownView.getId());
		questionView2.addView(questionView, params);

		LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 33.5f));
		questionViewParams.topMargin = gap2;
		formLabel.addView(questionView2, questionViewParams);

		// -------第五个填框--设置安全问题的答案
		TextView answerTitle = new TextView(activity);
		answerTitle.setTextSize(16);
		answerTitle.setTextColor(Color.rgb(51, 51, 51));
		answerTitle.setText(StringRes.getString(StringKey.tip_setsafe_answer));
		LinearLayout.LayoutParams answerTitleParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		answerTitleParams.topMargin = gap3;
		formLabel.addView(answerTitle, answerTitleParams);

		answerEdit = new EditText(activity);
		answerEdit.setSingleLine();
		answerEdit.setTextColor(Color.rgb(51, 51, 51));
		answerEdit.setPadding(gap, gap, gap, gap);
		answerEdit.setBackgroundDrawable(resources
				.getDrawable(-1073741820));
		LinearLayout.LayoutParams answerEditParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 33.5F));
		answerEditParams.topMargin = gap2;
		formLabel.addView(answerEdit, answerEditParams);

		TextView answerDescription = new TextView(activity);
		answerDescription.setTextColor(Color.GRAY);
		answerDescription.setTextSize(12);
		answerDescription.setText(StringRes.getString(StringKey.tip_answer_des_new));
		LinearLayout.LayoutParams answerDesParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		answerDesParams.topMargin = gap2;
		formLabel.addView(answerDescription, answerDesParams);

		// 填写区域的“确定”按钮
		TextView btnSendConfirm = new TextView(activity);
		btnSendConfirm.setGravity(Gravity.CENTER);
		btnSendConfirm.setTextSize(16);
		btnSendConfirm.setTextColor(Color.WHITE);
		resources.setStateBackground(btnSendConfirm,
				-1073741814, -1073741813,
				-1073741814);
		btnSendConfirm.setText(StringRes.getString(StringKey.tip_sure_commit));
		btnSendConfirm.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onSingleClick(View v) {
				// Values are trimmed, so a field holding only spaces counts as empty below.
				String loginPwd = loginPwdEdit.getText().toString().trim();//注册时登录的密码
				String payPwd = payPwdEdit.getText().toString().trim();//支付密码
				String confirmPwd = confirmPwdEdit.getText().toString().trim();//确认密码
				String answer = answerEdit.getText().toString().trim();//答案
				String strQuestionIndex = String.valueOf(questionIndex);//问题的序号
				

				// All four text fields are required; the question always has a value, so it is not
				// checked.
				if (!TextUtils.isEmpty(loginPwd) && !TextUtils.isEmpty(payPwd)
						&& !TextUtils.isEmpty(confirmPwd)
						&& !TextUtils.isEmpty(answer)) {
					// A non-empty return is an error message for the user: it is toasted and
					// submission stops. An empty result lets the values through.
					String pwrRule = ViewUtils.checkPayPassword(payPwd, confirmPwd,
							loginName, loginPwd);
					if (!TextUtils.isEmpty(pwrRule)) {
						ToastUtils2.showToast(activity, pwrRule);
						return;
					}
					// The confirmation text is used only in the rule check above and is not
					// forwarded.
					pageController.clickSetPwd(loginPwd, payPwd,
							strQuestionIndex, answer);
				}else {
				ToastUtils2.showToast(activity, StringRes.getString(StringKey.error_set_pwd_none));
				}
				
			}
		});
		LinearLayout.LayoutParams btnSendConfirmParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.dip2px(activity, 45F));
		btnSendConfirmParams.topMargin = ViewUtils.dip2px(activity, 20F);
		formLabel.addView(btnSendConfirm, btnSendConfirmParams);

		// Lets the tall form scroll under the fixed title bar on short or landscape screens.
		ScrollView scrollView = new ScrollView(activity);
		ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollView.addView(formLabel, scrollViewParams);
		page.addView(scrollView,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		rootLayout.addView(page, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

	}

	// 显示选择安全问题
	private void showQuestionList() {
		// Built on first use only; later calls just make the same overlay visible again, so the
		// adapter keeps its highlighted row.
		if (null == popupLayout) {
			popupLayout = new RelativeLayout(activity);

			// 创建安全问题的ListView
			questionList = new ListView(activity);
			questionList.setCacheColorHint(Color.TRANSPARENT);
			questionList.setDivider(resources
					.getDrawable(1073741840));
			resources.loadIntoBackground(questionList,
					-1073741824);

			final QuestionAdapter adapter = new QuestionAdapter(activity,
					SafeQuestions.questions);

			questionList.setAdapter(adapter);

			questionList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView parent, View view,
								int position, long id) {
							// Position is shifted by 7: position 0 sends 7 and position 3 sends
							// 10.
							questionIndex = position + 1 + 6;//项目中安全问题为7-13
							// Highlights the chosen row so it shows as selected the next time the
							// list opens.
							adapter.setSelectedPosition(position);
							questionView.setText(SafeQuestions.questions[position]);
							dismissQuestionList();
						}
					});

			// Width is three quarters of the root's shorter side, measured at the first tap. For
			// example, 720x1280 gives 540 px. Because the overlay is built once, a later rotation
			// keeps this width.
			int questionsListWidth = 0;
			if (rootLayout.getWidth() > rootLayout.getHeight()) {
				questionsListWidth = rootLayout.getHeight() * 3 / 4;
			} else {
				questionsListWidth = rootLayout.getWidth() * 3 / 4;
			}

			RelativeLayout.LayoutParams questionsListParams = new RelativeLayout.LayoutParams(
					questionsListWidth,
					LayoutParams.WRAP_CONTENT);
			questionsListParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);

			// Alpha 0x88 on black dims the form while the list is open.
			popupLayout.setBackgroundColor(0x88000000);// 半透明显示背景

			// Any release on the dimmed area closes the list. Returning true also keeps touches
			// from reaching the form underneath.
			popupLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						TraceLog.debug(TAG, "not catch it -- ACTION_UP");
						dismissQuestionList();
					}
					return true;
				}
			});

			// Added after the form page, so it draws above it and covers the whole root.
			rootLayout.addView(popupLayout, new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			popupLayout.addView(questionList, questionsListParams);
		}
		popupLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides rather than removes the overlay, so showQuestionList can reuse it; calling it before
	 * the overlay exists does nothing.
	 */
	private void dismissQuestionList() {
		if (null == popupLayout) {
			return;
		}
		popupLayout.setVisibility(View.GONE);
	}

	// 系统返回键
	public void onBackPressed() {
		// isShown is true only while the list and all its ancestors are visible, so back closes an
		// open list first and leaves the page otherwise.
		if (questionList != null && questionList.isShown()) {
			dismissQuestionList();
		} else {
			pageController.goBack(PasswordPage.class.getName(),
					200);
		}
	}

	/**
	 * The host attaches this view to show the page; it is built in the constructor, so it is never
	 * null here.
	 */
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

}
