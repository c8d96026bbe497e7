/*
 * Runs a six-digit password dialog whose digits are encrypted one at a time. The constructor
 * extracts and loads the native encryption library, takes the shared PasswordKeyboard, and builds
 * the dialog with its show, key and dismiss listeners. PwdInputListener stores each encrypted
 * digit as one block in vecEncryptPtr. On close, the joined blocks go through encryptFinal and are
 * passed to the registered IPwdKeyboard's onDismiss along with the block count and a close type.
 * setOnPwdKeyboardListener must be called before the dialog is shown or closed. If extraction
 * fails, activity, dialog and the block vector stay null.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.keyboard.PasswordKeyboard;

import java.util.Vector;

public class PPKeyboard {
	public android.app.Activity activity=null;
	public PasswordKeyboard pwd=null;
	public Vector<byte[]> vecEncryptPtr=null;
	public byte[] bytePwdBuffer=null;
	public IPwdKeyboard listener=null;
	/**
	 * Sizes bytePwdBuffer as pwdLength + 1, which is six bytes, the same span PwdInputListener
	 * zeroes on the first digit. The field initializer runs before loadNative reads it.
	 */
	public int pwdLength = 5;
	public InitKeyboard initKeyboard=null;
	public AlertDialog dialog = null;

	public PPKeyboard(Activity activity)
	{
		loadNative(activity);
		setupInputListener(activity);
		// Runs after loadNative so the builder gets the activity that loadNative stored; without it
		// the dialog stays null and pwdKeyboardShow reports the keyboard as not initialized.
		if (this.activity != null)
		initDialog();
	}
	/**
	 * 初始化Dialog
	 */
	private void initDialog(){
		dialog = new AlertDialog.Builder(activity)
		     .create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new PwdDismissListener(this));
		dialog.setOnShowListener(new PwdShowListener(this));
		dialog.setOnKeyListener(new PwdKeyListener(this));
	}
	/**
	 * 通过该方法将提示类注册到PPKeyboard中，否则不能使用密码键盘的各种提示类
	 * @param listener
	 * @return 无
	 */
	public void setOnPwdKeyboardListener(IPwdKeyboard listener){
		this.listener=listener;
	}
	/**
	 * 关闭密码键盘的方法
	 * @return 无
	 */
	public void pwdKeyboardDismiss(){
		if(dialog==null){
			return;
		}
		if(dialog.isShowing()){
			closeKeyboard(4);
		}
	}
	/**
	 * 判断密码键盘是否正在显示的方法
	 * @return true 密码键盘正在显示，false 密码键盘没有显示
	 */
	public boolean isPwdKeyboardShowing(){
		if(dialog==null){
			return false;
		}
		return dialog.isShowing();
	}
	
	/**
	 * 弹出密码键盘的方法 如果用户调用该方法时，密码键盘已经显示，那么会先关闭密码键盘（关闭方式为4）
	 * @return 无
	 */
	
	public void pwdKeyboardShow() throws PwdKeyboardException{
		if(dialog==null){
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		dismissIfShowing(4);		
		
		// Configuration orientation 2 is landscape, so the layout is built in its landscape form
		// when this is true.
		boolean orientation = this.activity.getResources().getConfiguration().orientation == 2;	
		LinearLayout mRootView = pwd.buildKeyboard(activity,orientation);
		if(mRootView == null){
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		
		dialog.show();
		dialog.setContentView(mRootView);
		// Redraws one dot for each block already stored, because closing does not clear the
		// vector; reopening still shows the digits entered before.
		for(int i=0;i<vecEncryptPtr.size();i++){
			pwd.passwordDots[i].setImageDrawable(pwd.createDotShape());
		}
		if(vecEncryptPtr.size()<6)
		pwd.confirmButton.setEnabled(false);
	}
	
	private void setupInputListener(Activity context) {
		pwd = PasswordKeyboard.getInstance();
		pwd.setListener(new PwdInputListener(this));
	}
	/**
	 * 关闭密码键盘（内部使用的方法）
	 * @return 无
	 */
	private void closeKeyboard(int closeType){	
		// Fewer than six blocks is an incomplete password, so the listener gets an empty string.
		// With six blocks it gets the native final ciphertext of the joined blocks. The listener
		// is called without a null check.
		if(vecEncryptPtr.size() < 6){
			listener.onDismiss("", vecEncryptPtr.size(), closeType);
		}else{
			listener.onDismiss(initKeyboard.encryptFinal(joinBlocks()), vecEncryptPtr.size(), closeType);			
		}
		dialog.dismiss();
	}
	
	// 加载本地库
	private void loadNative(Activity context) {
		initKeyboard = new InitKeyboard();
		String mFile = context.getFilesDir().getPath()+"/libpp_encrypt.so";
		int a =initKeyboard.extractLibrary(mFile,context);

		// On failure this returns before activity and the vector are set, so the constructor
		// builds no dialog and pwdKeyboardShow throws.
		if (a != 0)
		{
			Toast.makeText(context, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
			return;
		}
		initKeyboard.loadLibrary(context,mFile);//加载对应的SO文件
		this.activity = context;
		// 密码块集合
		vecEncryptPtr = new Vector<byte[]>();
		bytePwdBuffer = new byte[pwdLength + 1];
	}
	private byte[] joinBlocks(){
		// The result has one byte per block, and block i is copied starting at offset i. This
		// lines up only when each block is one byte long; arraycopy throws if a block would run
		// past the end.
		byte[] tmp  =new byte[vecEncryptPtr.size()];
		for(int i=0;i<vecEncryptPtr.size();i++){
			System.arraycopy(vecEncryptPtr.get(i), 0, tmp, i, vecEncryptPtr.get(i).length);						
		}
		return tmp;
	}
	private void dismissIfShowing(int closeType) {
		if(dialog==null){
			return;
		}
        if (dialog.isShowing()) {
        	closeKeyboard(closeType);
        }
    }
	/**
	 * 获取信用信息的密文值
	 * @param creditInfoStr: 信用信息的明文字符串
	 * @return 加密后的信用信息密文字符串
	 */
	public String getCreditInfoEncrypt(String creditInfoStr){
		String strCreaditInfoEncrypted = initKeyboard.encryptCreditInfo(creditInfoStr.getBytes());
		return strCreaditInfoEncrypted;
	}

	/**
	 * Static bridges through which the listener classes reach this keyboard's state and its
	 * private close, dismiss and join helpers.
	 */
	public static IPwdKeyboard getListener(PPKeyboard keyboard) {
		return keyboard.listener;
	}

	public static void closeKeyboard(PPKeyboard keyboard, int closeType) {
		keyboard.closeKeyboard(closeType);
	}

	public static Vector<byte[]> getEncryptedBlocks(PPKeyboard keyboard) {
		return keyboard.vecEncryptPtr;
	}

	public static void dismissIfShowing(PPKeyboard keyboard, int closeType) {
		keyboard.dismissIfShowing(closeType);
	}

	public static PasswordKeyboard getLayoutHolder(PPKeyboard keyboard) {
		return keyboard.pwd;
	}

	public static byte[] getPwdBuffer(PPKeyboard keyboard) {
		return keyboard.bytePwdBuffer;
	}

	public static InitKeyboard getInitializer(PPKeyboard keyboard) {
		return keyboard.initKeyboard;
	}

	public static byte[] getJoinedBlocks(PPKeyboard keyboard) {
		return keyboard.joinBlocks();
	}
}
