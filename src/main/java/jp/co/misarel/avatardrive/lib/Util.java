/*
 * Static helpers for input screens and HTTP. blankCheck and inputCheck validate login text.
 * httpPost sends a form-encoded POST through a DefaultHttpClient the caller supplies and returns
 * the response body as one string. It returns the marker "ERR001" when the request fails or the
 * server answers with an error status.
 */
package jp.co.misarel.avatardrive.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class Util {
	
	/**
	 * IDとパスワードの入力チェック
	 * @param loginId
	 * @param passward
	 * @return boolean ret
	 */
	 public static boolean blankCheck(String loginId,String passward){

		 boolean ret = true;
		 // Only exact empty strings fail; null or "  " still returns true. Example: blankCheck("",
		 // "x") gives false.
		 if( "".equals(loginId) || "".equals(passward)){
			 ret = false;
		 }
		 
		 return  ret;
	 }
	 
	 /**
		 * 入力された値に記号が含まれていないかチェック
		 * @param target
		 * @return boolean ret
		 */
		public static boolean inputCheck(String target) {

			Boolean matchFlag = false;

			// 入力されてはいけない記号
			String regexs[] = { "/", "=", "~", "^", "\\", "|", "@", "`", "[",
					"{", ";", "+", ":", "*", "]", "}", ",", "<", ".", ">", "/",
					"_", "／", "＝", "?", "＾", "¥", "｜", "＠", "｀", "「", "『", "；", "＋",
					"：", "＊", "」", "』", "、", "＜", "。", "＞", "・", "＿" };

			// Entries are matched as plain substrings with contains, not as regular expressions,
			// so "." and "\\" stand for a literal dot and a single backslash. The loop returns
			// true as soon as one is found; for "a.b" it stops at ".". A null target throws
			// NullPointerException.
			for (String regex : regexs) {
				matchFlag = target.contains(regex);
				if (matchFlag) {
					break;
				}
			}

			return matchFlag;
		
	 }
	 
	 /**
		 * post関数 http通信をする。
		 * @param nameValuePair
		 * @param httpParams
		 * @param httpClient
		 * @param targetURL
		 * @return String response
		 */
		public static String httpPost(List<NameValuePair> nameValuePair,HttpParams httpParams,DefaultHttpClient httpClient,String targetURL) {

			HttpResponse rtnResponse = null;
			HttpPost httpPost = new HttpPost(targetURL);
			httpPost.setParams(httpParams);
			BufferedReader bf = null;
			// Remains the return value on every path except a status below 400 with a readable
			// body.
			String response = "ERR001";

			try {

				if (nameValuePair != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,
							"UTF-8"));
				}
				rtnResponse = httpClient.execute(httpPost);
				// ステータスコードを取得
				int status = rtnResponse.getStatusLine().getStatusCode();

				// エラー処理
				// ステータスコードが400以上ならエラーとする
				if (status >= 400) {
					String rtnMsg = "postRequestHeader Failure...(" + status
							+ ")";
					Log.e(Util.class.getName(), rtnMsg);

				} else {
					String rtnMsg = "postRequestHeader Success!!" + "("
							+ status + ")";
					Log.i(Util.class.getName(), rtnMsg);

					// レスポンスを取得
					InputStream is = rtnResponse.getEntity().getContent();
					// The reader decodes with the platform default charset, not the charset the
					// response declares.
					bf = new BufferedReader(new InputStreamReader(is));
					try {
						StringBuilder buf = new StringBuilder();
						String line;
						while ((line = bf.readLine()) != null) {
							// readLine strips line endings, so a body "a\nb" comes back as "ab".
							buf.append(line);
						}
						return buf.toString();
					} finally {
						is.close();
						bf.close();
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();

				// Log
				Log.e(Util.class.getName(), e.toString());

			} catch (IOException e) {
				e.printStackTrace();
				// Log
				Log.e(Util.class.getName(), e.toString());
			}
			return response;

		}
}
