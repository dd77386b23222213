/*
 * Loads and saves the connection settings as a five-line text file, in this order: host, connect
 * port, listen port, send folder, receive folder. The constructor reads the file named by outName
 * and save rewrites it. Both report success or failure through MainApp.window.putMessage, so that
 * window must exist first.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class OptionManager {
	/** 変数宣言 */
	String host			= "localhost";	//接続ホスト
	String downDir		= "";			//受信フォルダ
	String upDir		= "";			//送信フォルダ
	int port			= 8888;			//接続ポート
	int listen			= 8888;			//待受ポート
	String outName		= "";

	public OptionManager(String outName) {
		this.outName = outName;

		FileReader inFile = null;
		BufferedReader reader = null;

		try {
			inFile = new FileReader(outName);
			reader = new BufferedReader(inFile);

			/** テキスト読込 */
			host = reader.readLine();
			// Fields are assigned one at a time, so a failure keeps the values already read. For
			// an empty file, readLine gives null for host, parseInt(null) then throws
			// NumberFormatException, and the rest keep their defaults.
			port = Integer.parseInt(reader.readLine());
			listen = Integer.parseInt(reader.readLine());
			upDir = reader.readLine();
			downDir = reader.readLine();

			MainApp.window.putMessage("ログ読込成功 <" + outName + ">");
		} catch (IOException | NumberFormatException e) {
			MainApp.window.putMessage("ログ読込失敗 <" + outName + ">");
		} finally {
			try {
				if (reader != null) reader.close();
				if (inFile != null) inFile.close();
			} catch (IOException e) {
				/* NOP */
			}
		}
	}

	public void save() {
		FileWriter outFile = null;
		PrintWriter writer = null;

		try {
			// FileWriter without append replaces the whole file. PrintWriter reports write errors
			// only through checkError, so the catch sees only failures to open the file.
			outFile = new FileWriter(outName);
			writer = new PrintWriter(outFile);

			/** 設定をテキストとして保存 */
			writer.println(host);
			writer.println(port);
			writer.println(listen);
			writer.println(upDir);
			writer.println(downDir);

			writer.flush();
			MainApp.window.putMessage("ログ保存成功 <" + outName + ">");
		} catch (IOException e) {
			MainApp.window.putMessage("ログ保存失敗 <" + outName + ">");
		} finally {
			try {
				if (writer != null) writer.close();
				if (outFile != null) outFile.close();
			} catch (IOException e) {
				/* NOP */
			}
		}
	}
}
