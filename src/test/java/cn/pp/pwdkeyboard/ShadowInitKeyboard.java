package cn.pp.pwdkeyboard;

import android.content.Context;

import cn.pp.custom.EncryptResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library pp_encrypt in every Robolectric run (robolectric.properties
 * registers it): there is no library to extract or load, and InitKeyboard's native methods are
 * bound to the stand-in cipher PpEncrypt.
 */
@Implements(value = InitKeyboard.class, isInAndroidSdk = false)
public class ShadowInitKeyboard {
	@Implementation
	protected int extractLibrary(String mPaht, Context mContext) {
		// 0 counts as success, so the code under test proceeds as if extracted.
		return 0;
	}

	@Implementation
	protected static void loadLibrary(Context mGL, String mFile) {
	}

	@Implementation
	protected int passwordEncrypt(byte[] code, int length, EncryptResult result) {
		// Forwards the arguments and result holder to PpEncrypt unchanged.
		return PpEncrypt.passwordEncrypt(code, length, result);
	}

	@Implementation
	protected int getEncryptFinall(byte[] code, int length, EncryptResult result) {
		return PpEncrypt.getEncryptFinall(code, length, result);
	}

	@Implementation
	protected int getCreditInfoEncrypt(byte[] code, int length, EncryptResult result) {
		return PpEncrypt.getCreditInfoEncrypt(code, length, result);
	}
}
