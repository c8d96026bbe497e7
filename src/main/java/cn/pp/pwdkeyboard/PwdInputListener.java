/*
 * Turns keypad events into encrypted blocks on the PPKeyboard it was built for. Each digit is
 * placed in the shared password buffer at the current block index and encrypted natively. The
 * result is written back into the buffer and appended to the block vector, and the matching dot is
 * drawn. Deletion removes the last block and rebuilds the buffer from the blocks that remain. Both
 * paths report the old and new counts through onPwdChange.
 */
package cn.pp.pwdkeyboard;

public class PwdInputListener implements KeyboardListener{
	public final PPKeyboard keyboard;
	public PwdInputListener(PPKeyboard keyboard){
		this.keyboard=keyboard;
	}
	@Override
	public void onDigitInput(String value) {
		int iEncryptCnt = PPKeyboard.getEncryptedBlocks(keyboard).size();

		if (iEncryptCnt < 6) {

			PPKeyboard.getLayoutHolder(keyboard).confirmButton.setEnabled(false);
			// 如果当前是首次输入就将密码缓冲区清空
			if (iEncryptCnt == 0) {
				// On the first digit the six-byte buffer is zeroed, so bytes from an earlier
				// password do not reach the native call.
				System.arraycopy(new byte[6], 0,
						PPKeyboard.getPwdBuffer(keyboard), iEncryptCnt,
						6);
			}

			System.arraycopy(value.getBytes(), 0, PPKeyboard.getPwdBuffer(keyboard),
					iEncryptCnt, value.getBytes().length);
			// The whole buffer is passed with length 1. For the first digit "3", buffer[0] becomes
			// '3', its ciphertext replaces that byte, the vector holds one block, and
			// onPwdChange(0, 1) follows.
			byte[] tmp = PPKeyboard.getInitializer(keyboard).encryptPassword(
					PPKeyboard.getPwdBuffer(keyboard), 1);
			System.arraycopy(tmp, 0, PPKeyboard.getPwdBuffer(keyboard), iEncryptCnt,
					tmp.length);
			PPKeyboard.getEncryptedBlocks(keyboard).add(tmp);
			PPKeyboard.getLayoutHolder(keyboard).passwordDots[iEncryptCnt]
					.setImageDrawable(PPKeyboard.getLayoutHolder(keyboard)
							.createDotShape());

			PPKeyboard.getListener(keyboard).onPwdChange(iEncryptCnt,
					PPKeyboard.getEncryptedBlocks(keyboard).size());

			if ((PPKeyboard.getEncryptedBlocks(keyboard).size() == 6)) {
				PPKeyboard.getLayoutHolder(keyboard).confirmButton.setEnabled(true);
			}
		}else{
			PPKeyboard.getLayoutHolder(keyboard).confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onDelete() {
		PPKeyboard.getLayoutHolder(keyboard).confirmButton.setEnabled(false);
		int j = PPKeyboard.getEncryptedBlocks(keyboard).size();
		if (j > 0) {
			PPKeyboard.getLayoutHolder(keyboard).passwordDots[j - 1]
					.setImageDrawable(null);
			if (PPKeyboard.getEncryptedBlocks(keyboard).size() > 1) {
				// With three blocks, the last one is dropped, the buffer is zeroed and refilled
				// from the two remaining blocks, and onPwdChange(3, 2) is sent.
				PPKeyboard.getEncryptedBlocks(keyboard).remove(
						PPKeyboard.getEncryptedBlocks(keyboard).size() - 1);
				byte[] tmpV = new byte[6];
				System.arraycopy(tmpV, 0, PPKeyboard.getPwdBuffer(keyboard), 0, tmpV.length);
				System.arraycopy(PPKeyboard.getJoinedBlocks(keyboard), 0, PPKeyboard.getPwdBuffer(keyboard),
						0, PPKeyboard.getJoinedBlocks(keyboard).length);
			} else if (PPKeyboard.getEncryptedBlocks(keyboard).size() == 1) {
				PPKeyboard.getEncryptedBlocks(keyboard).clear();
			}

			PPKeyboard.getListener(keyboard).onPwdChange(
					PPKeyboard.getEncryptedBlocks(keyboard).size() + 1,
					PPKeyboard.getEncryptedBlocks(keyboard).size());
		}
	}

	@Override
	public void onClose(int type) {
		PPKeyboard.dismissIfShowing(keyboard, type);
	}


}
