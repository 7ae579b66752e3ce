/*
 * Streams a URL into a local file and reports rounded percentage progress to a Handler as
 * Messages. The calling thread blocks in ApkDown until the stream ends, and failures surface as
 * thrown exceptions. Streams and the connection are closed in every case.
 */
package com.vellanex.shixin.version;

import android.os.Handler;
import android.os.Message;

import com.vellanex.shixin.utils.Constants;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class NetDownUtil {

	public static Message msg;
	static DecimalFormat decimalFormat = new DecimalFormat("0");
	
	/**
	 * 本文件用于从网络上面下载文件
	 * @throws Exception
	 */
	public static boolean ApkDown(String remoteUrl,String localUrl,Handler handler) throws Exception{
		URL url = new URL(remoteUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.connect();
		// 获得连接流
		InputStream is =conn.getInputStream();
		// 写入路径
		FileOutputStream fos = new FileOutputStream(localUrl);
		int total = conn.getContentLength(); // 总字节数
		int progress = 0; // 已经下载的字节数
		int  len = 0;
		int lastCount=0;
		byte[] b = new byte[8048000] ;
		try {
			while((len=is.read(b))!= -1){
				progress += len;
				// 写入文件
				fos.write(b, 0, len);
				Double d_total = Double.valueOf(total+"");
				Double d_progress = Double.valueOf(progress+"");
				Double  count = total > 0 ? d_progress/d_total*100 : 0;
				int c = Integer.valueOf(decimalFormat.format(count));
				// A message goes out when the rounded percent is even and new, or is 100. E.g. 250
				// of 1000 bytes gives 25 and is skipped, while 260 gives 26 and is sent. The 100
				// case guarantees the last read is reported.
				if(total > 0 && ((c%2==0&&lastCount!=c)|| c ==100)){
					msg = new Message();
					msg.what = Constants.Version.NOTIID;
					msg.arg1 = total;
					msg.arg2 = progress;
					msg.obj = c;
					handler.sendMessage(msg);
					lastCount=c;
				}
				fos.flush();
			}
			if (total < 0) { // 无长度（如分块传输）：读完才知总数
				msg = new Message();
				msg.what = Constants.Version.NOTIID;
				msg.arg1 = progress;
				msg.arg2 = progress;
				msg.obj = 100;
				handler.sendMessage(msg);
			}
		} finally {
			is.close();
			fos.close();
			conn.disconnect();
		}
		return false;
	}
	
	
}
