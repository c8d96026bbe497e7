package cn.pp.pwdkeyboard;

import cn.pp.custom.EncryptResult;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native library pp_encrypt (libpp_encrypt.so), which can't be had: the three
 * calls behind InitKeyboard's native methods. The real cipher's output can't be known, so this is
 * a PLAIN stand-in that protects nothing: each byte is XORed with a fixed mask, and the final
 * results are hex text. Java can't fill native methods, so a run binds InitKeyboard's native
 * methods to these (the tests do it with a Robolectric shadow).
 */
public final class PpEncrypt {
    private static final int MASK = 0xA5;

    /**
     * Encrypts the digit just typed. PPKeyboard writes it after the blocks of the earlier digits,
     * where the buffer is zero, and a block is never zero, so it is the last non-zero byte.
     */
    public static int passwordEncrypt(byte[] code, int length, EncryptResult result) {
        int last = code.length - 1;
        while (last > 0 && code[last] == 0) {
            last--;
        }
        result.byteData = mask(code, Math.max(0, last - length + 1), length);
        return 0;
    }

    /**
     * The ciphertext of the joined blocks.
     */
    public static int getEncryptFinall(byte[] code, int length, EncryptResult result) {
        result.byteData = hex(code, length);
        return 0;
    }

    public static int getCreditInfoEncrypt(byte[] code, int length, EncryptResult result) {
        result.byteData = hex(mask(code, 0, length), length);
        return 0;
    }

    private static byte[] mask(byte[] code, int from, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (code[from + i] ^ MASK);
        }
        return out;
    }

    private static byte[] hex(byte[] code, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(String.format("%02x", code[i] & 0xFF));
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
