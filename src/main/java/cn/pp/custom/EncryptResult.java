package cn.pp.custom;

/**
 * Holds what a native cipher call hands back. The native side writes the field by name, so
 * byteData keeps its name.
 */
public class EncryptResult {
	/**
	 * Stays null until a native call fills it.
	 */
	public byte[] byteData;
}
