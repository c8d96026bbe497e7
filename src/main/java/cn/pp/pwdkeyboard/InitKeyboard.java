package cn.pp.pwdkeyboard;

import android.content.Context;
import android.os.Build;

import cn.pp.custom.EncryptResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Native methods below only work after loadLibrary has loaded libpp_encrypt.so; PPKeyboard
 * extracts the file first, then loads it.
 */
public class InitKeyboard
{
	/**
	 * 直接传入加载路径完整的文件名
	 * @param mGL (当前的上下文)
	 * @param mFile (要加载的路径文件名)
	 */
	public static void loadLibrary(Context mGL, String mFile)
	{
		// Takes an absolute path, so the file must already exist on disk; the Context argument is
		// not used.
		System.load(mFile);
	}
	/**
	 * 提取So从资产文件到FILES文件目录下。
	 */
	public int extractLibrary(String mPaht,Context mContext)
	{
		File mFile = new File(mPaht);
		String sourceDir = "so/";
		// An existing file is kept as is, so the asset is copied only on the first run and a stale
		// copy is never replaced.
		if (!mFile.exists())
		{
			//判断So的类型
			String abi = Build.CPU_ABI;				//获取CPU类型
			// Order matters: "mips" and "x86" are checked before "armeabi-v7a", and any other ABI
			// falls back to the armeabi build.
			if(abi.indexOf("mips") != -1)
			{
				sourceDir = sourceDir + "mips/"+"pp_encrypt";
			}else if(abi.indexOf("x86") != -1)
			{
				sourceDir = sourceDir + "x86/"+"pp_encrypt";
			}else if (abi.indexOf("armeabi-v7a") != -1)
			{
				sourceDir = sourceDir + "armeabi-v7a/"+"pp_encrypt";
			}
			else
			{
				sourceDir = sourceDir + "armeabi/"+"pp_encrypt";			//默认获取armeabi的版本
			}
			FileOutputStream mOutputStream;
			try {
				// Mode 0 is private mode, and the file name must match the path that loadNative
				// builds under the app's files directory.
				mOutputStream = mContext.openFileOutput("libpp_encrypt.so",0);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// On failure the output stream from the previous step is left open and -1 is
				// returned.
				return -1;
			}
			InputStream mInStream;
			//从assets文件夹下读取so文件
			try 
			{
				mInStream = mContext.getAssets().open(sourceDir);
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
				// openFileOutput has already made an empty file, which the exists check above would
				// take for the library next time.
				mContext.deleteFile("libpp_encrypt.so");
				return -1;
			}
			/*
			 * 将输入流的内容写入files目录下的文件。
			 */		
			try 
			{
				// The whole library is read into memory before being written out in one go.
				byte[] mByteData = readStream(mInStream);
				mOutputStream.write(mByteData);
				mOutputStream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
				// A failed write can leave a partial file, which is removed so the next run
				// extracts again.
				mContext.deleteFile("libpp_encrypt.so");
				return -1;
			}
		}
		return 0;
	}
	private byte[] readStream( InputStream inStream) throws IOException 
	{
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			int data = -1;
			// Copies one byte per read call until end of stream.
			while((data=inStream.read()) != -1)		//将字节流向数组流中拷贝
			{
				outSteam.write(data);
			}
			byte[] mByteData = outSteam.toByteArray();  //将输出数据流转换成字节流
			outSteam.close();
			return mByteData;
	}

	/**
	 * 调用本地密码加密方法加密密码明文
	 * @param code:明文密码
	 * @param length:输入密码的长度
	 * @return 加密后的密码
	 */
	public byte[] encryptPassword(byte[] code, int length)
	{ 
		EncryptResult result = new EncryptResult();
		// Starts with an empty array so the caller gets a non-null result even if the native call
		// sets nothing.
		result.byteData = new byte[0];
		// The result code is ignored; on failure the caller simply gets whatever byteData holds.
		passwordEncrypt(code, length, result);
		byte[] bytPwd = result.byteData;
		return bytPwd;
	}


	/**
	 * 调用信用信息加密方法加密信用信息明文
	 * @param code: 信用信息明文byte数组
	 * @return 加密后的信用信息密文字符串，失败时为空字符串
	 */
	public String encryptCreditInfo(byte[] code)
	{
		String strResult = "";
		EncryptResult result = new EncryptResult();
		result.byteData = new byte[0];
		// Throws NullPointerException when code is null.
		int iRet = getCreditInfoEncrypt(code, code.length, result);
		// Only a zero result code is decoded; any other code yields the empty string.
		if (0 == iRet)
		{
			try {
				strResult = new String(result.byteData,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}
	
	/**
	 * 调用密码的最终加密方法
	 * @param Block:密码块集合
	 * @return 密文字符串，失败时为空字符串
	 */
	public String encryptFinal(byte[] Block)
	{
		int iRet;
		String strResult = "";
		EncryptResult result = new EncryptResult();
		result.byteData = new byte[0];
		// Throws NullPointerException when Block is null.
		iRet = getEncryptFinall(Block, Block.length, result);
		if (0 == iRet){
			try {
				strResult = new String(result.byteData,"utf-8");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
		}
		return strResult;
	}

	/**
	 * 本地加密方法：对当前的密码明文进行加密
	 * @param code:		密码的明文
	 * @param length	要加密的长度
	 * @param result	存放结果的对象
	 * @return 		结果码
	 */
	private native int passwordEncrypt(byte[] code, int length, EncryptResult result);
	
	/**
	 * 本地加密方法：对密码块集合进行最终加密
	 * @return 		结果码，0表示成功
	 */
	private native int getEncryptFinall(byte[] code, int length, EncryptResult result);	
	
	/**
	 * 本地加密方法：对当前的信用信息明文进行加密
	 * @param code: 信用信息明文字符串的byte数组
	 * @param length: 信用信息明文字符串byte数组的长度
	 * @param result: 存放结果的对象
	 * @return 结果码，0表示成功
	 */
	private native int getCreditInfoEncrypt(byte[] code, int length, EncryptResult result);	
	
}
