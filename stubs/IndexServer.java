/*
 * IndexServer: 索引サーバの代用品 (スタブ)
 * 本物の索引サーバは別のプログラムで、このリポジトリにはない。
 * クライアント (ClientManager, FileManager) の呼び出しだけから書いた、小さな動く代用品。
 * 起動: java stubs/IndexServer.java 8888
 * 1行1要求、1行ずつ応答する。文字コードはクライアントに合わせて MS932。
 *   接続直後  : クライアントのアドレス (他のクライアントから届くアドレス) を1行
 *   ADD 項目  : 項目 (name//size//hash//host//port) を登録し、1行応答
 *   DEL 項目  : 項目を削除し、1行応答
 *   LS 語     : 名前に語 (正規表現) が見つかる項目の数、続いてその項目
 *   INFO hash : hash の一致する項目の数、続いてその項目
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class IndexServer {
	/** 登録済みの項目 */
	private static final List<String> items = new ArrayList<String>();

	public static void main( String[] args ) throws IOException {
		ServerSocket listen = new ServerSocket( Integer.parseInt( args[0] ) );
		// 接続ごとにスレッドで処理
		while ( true ) {
			Socket socket = listen.accept();
			new Thread( () -> serve( socket ) ).start();
		}
	}

	private static void serve( Socket socket ) {
		try ( socket ) {
			BufferedReader reader = new BufferedReader( new InputStreamReader( socket.getInputStream(), "MS932" ) );
			PrintWriter writer = new PrintWriter( new OutputStreamWriter( socket.getOutputStream(), "MS932" ), true );
			writer.println( socket.getInetAddress().getHostAddress() );

			String line;
			while ( ( line = reader.readLine() ) != null ) {
				String[] request = line.split( " ", 2 );
				String arg = request.length > 1 ? request[1] : "";
				switch ( request[0] ) {
					case "ADD":
						synchronized ( items ) { items.add( arg ); }
						writer.println( "登録 <" + arg + ">" );
						break;
					case "DEL":
						boolean removed;
						synchronized ( items ) { removed = items.remove( arg ); }
						writer.println( ( removed ? "削除 <" : "未登録 <" ) + arg + ">" );
						break;
					case "LS":
						try {
							Pattern word = Pattern.compile( arg );
							reply( writer, item -> word.matcher( field( item, 0 ) ).find() );
						} catch ( PatternSyntaxException e ) {
							writer.println( 0 );
						}
						break;
					case "INFO":
						reply( writer, item -> field( item, 2 ).equals( arg ) );
						break;
					default:
						writer.println( "不明な要求 <" + line + ">" );
				}
			}
		} catch ( IOException e ) {
			/* 切断 */
		}
	}

	/** 項目の欄 (0: name, 2: hash) */
	private static String field( String item, int index ) {
		return item.split( "//", 5 )[index];
	}

	/** 条件に合う項目の数、続いてその項目を送る */
	private static void reply( PrintWriter writer, Predicate<String> filter ) {
		List<String> found = new ArrayList<String>();
		synchronized ( items ) {
			for ( String item : items ) {
				if ( filter.test( item ) ) {
					found.add( item );
				}
			}
		}
		writer.println( found.size() );
		for ( String item : found ) {
			writer.println( item );
		}
	}
}
