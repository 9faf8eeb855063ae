/*
 * Installs itself as the default handler for uncaught exceptions and appends a dated report of
 * each crash to crash.log in a log folder under the app files directory. It then finishes
 * activities through AppManager and kills the process. init stores the context and the previous
 * default handler before registering this instance, so it must run before crashes are to be
 * recorded. Each report holds the message, one line per stack frame and the full printed trace.
 */
package com.lanriren.android.xwatch.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.api.AppManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static CrashHandler chInstance = null;
	//程序的Context对象  
	private Context mContext = null;
	//系统默认的UncaughtException处理类  
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	public static CrashHandler getSingleInstance() {
		if (chInstance == null) {
			chInstance = new CrashHandler();
		}

		return chInstance;
	}

	/**
	* 初始化  
    */ 
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置该CrashHandler为程序的默认处理器  
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		/** 保存异常信息 */
		MyLog.e("抓捕异常报告:","抓获到异常了,并且进入异常处理函数" );
		String logDirPath = FileUtil.getAppFilesDir() + "log";
		if (logDirPath != null) {
			File file = new File(logDirPath);
			if (!file.isDirectory()) {
				boolean mkSuccess = file.mkdirs();
				if (!mkSuccess) {
					file.mkdirs();
				}
			}
			FileWriter fw = null;
			try {
				// Append mode keeps earlier reports in the same file.
				fw = new FileWriter(logDirPath + File.separator + "crash.log", true);
				MyLog.e("抓捕异常报告:",logDirPath + File.separator + "crash.log");
				Date date = new Date();
				fw.write(date + "\n");
				StackTraceElement[] stackTrace = ex.getStackTrace();
				fw.write(ex.getMessage() + "\n");
				for (int i = 0; i < stackTrace.length; i++) {
					fw.write("file:" + stackTrace[i].getFileName() + " class:" + stackTrace[i].getClassName()
							+ " method:" + stackTrace[i].getMethodName() + " line:" + stackTrace[i].getLineNumber() + "\n");
				}
				fw.write(getErrorMessage(ex) + "\n");
				fw.write("\n");	
				fw.close();
				// Reached only when all writes succeed; an IOException skips it.
				AppContext.getInstance().exitApp();
			} catch (IOException e) {
				Log.e("crash handler", "load file failed...", e.getCause());
			}
		}
		ex.printStackTrace();
		// Looper.loop blocks until the looper quits, so the log line after it does not run before
		// then.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Looper.loop();
				MyLog.e("抓捕异常报告:","crash消息");
			}
		}.start();
		try {
			// Waits one second before finishing activities and ending the process.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		AppManager.getAppManager().finishAllActivity();
        MyLog.e("抓捕异常报告:","退出应用");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private String getErrorMessage(Throwable ex) {
		Writer writer = null;
		PrintWriter pw = null;
		try {
			writer = new StringWriter();
			pw = new PrintWriter(writer);
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		// printStackTrace also prints the cause chain, so this string can hold more than the
		// per-frame lines above.
		return writer.toString();
	}

}
