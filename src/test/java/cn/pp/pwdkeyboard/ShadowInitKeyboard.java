package cn.pp.pwdkeyboard;

import android.content.Context;

import cn.pp.custom.EncryptResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Binds InitKeyboard's native methods to the stand-in PpEncrypt, which needs no System.load.
 */
@Implements(value = InitKeyboard.class, isInAndroidSdk = false)
public class ShadowInitKeyboard {
	@Implementation
	protected static void loadLibrary(Context mGL, String mFile) {
		if (!new File(mFile).exists()) {
			throw new UnsatisfiedLinkError(mFile);
		}
	}

	@Implementation
	protected int passwordEncrypt(byte[] code, int length, EncryptResult result) {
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
