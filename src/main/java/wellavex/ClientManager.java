/*
 * Holds one TCP connection to the server and speaks a line-based protocol over it. Each request is
 * one line, sent and flushed, and each reply is read back line by line. The constructor opens the
 * socket to the host and port from the shared options. It then reads the first server line as this
 * client's host value. ADD and DEL expect a single reply line. LS and INFO expect a count line
 * followed by that many lines, each forwarded to the window. All calls share one reader and
 * writer, so replies must be read in the same order the requests were sent.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/*
 * クラス名: ClientManager
 * 概要    : サーバとの TCP 接続の管理を行う
 */
public class ClientManager {
	private Socket socket = null;
	private BufferedReader reader = null;
	private PrintWriter writer = null;
	String host = null;
	int listen = 0;

	// コンストラクタ
	public ClientManager() throws IOException {
		// 接続するサーバ設定
		socket = new Socket( MainApp.option.host, MainApp.option.port );
		// ストリームの取得
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "JISAUTODETECT"));
		// 送信は受信側の JISAUTODETECT が読み戻せる MS932 で行う
		writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "MS932"));
		// サーバ情報の取得 (失敗したら開いたソケットを閉じる)
		try {
			// The first line the server sends is kept as host and copied into every FileItem built
			// from a local file.
			host = reader.readLine();
		} catch ( IOException e ) {
			socket.close();
			throw e;
		}
		listen = MainApp.option.listen;
	}

	// close
	public void close() throws IOException {
		if ( writer != null ) { writer.close(); }
		if ( socket != null ) { socket.close(); }
	}

	// addItem
	public void addItem( FileItem item ) throws IOException {
		sendMessage( "ADD " + item );
		MainApp.window.putMessage( recvMessage() );
	}

	// delItem
	public void delItem( FileItem item ) throws IOException {
		sendMessage( "DEL " + item );
		MainApp.window.putMessage( recvMessage() );
	}

	public void getList( String word ) throws IOException {
		sendMessage( "LS " + word );
		int size = recvSize();
		for( int i = 0; i < size; ++i ) {
			MainApp.window.putMessage( recvMessage() );
		}
	}

	public void getInfo( FileItem item ) throws IOException {
		sendMessage( "INFO " + item.hash );
		int size = recvSize();
		for( int i = 0; i < size; ++i ) {
			MainApp.window.putMessage( recvMessage() );
		}
	}

	// recvMessage
	public String recvMessage() throws IOException {
		return reader.readLine();
	}

	// recvSize
	public int recvSize() throws IOException {
		// 件数行が無い、または数値でなければ受信失敗とする
		try {
			// At end of stream readLine returns null and parseInt(null) throws
			// NumberFormatException, so that case also becomes an IOException.
			return Integer.parseInt( recvMessage() );
		} catch ( NumberFormatException e ) {
			throw new IOException( e );
		}
	}

	// sendMessage
	public void sendMessage( String msg ) {
		writer.println( msg );
		// Without the flush the line could stay buffered while the caller blocks reading the
		// reply.
		writer.flush();
	}
}
