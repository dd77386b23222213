/*
 * Entry point that builds the window, options, file list and task list, and keeps every manager in
 * static fields so they can reach each other through this class. online connects, starts the
 * listener and sends the upload folder's files to the server. It marks the window online only when
 * all of that succeeds, and otherwise closes whatever was opened. offline sends DEL for every
 * shared item before closing the client and listener. exit runs offline, saves the options and
 * waits for the tasks before ending the process. Each action keeps the window busy while it runs.
 */
package wellavex;

import java.io.IOException;

/*
 * クラス名: MainApp
 * 概要    : プログラム起動直後のエントリクラス
 */
public class MainApp {
	/*
	 * 静的メンバ可能は全て Main App に集積させ、
	 * 相互参照を可能とする単純構造とする
	 */
	static ClientManager client = null;
	static TaskListener  listen = null;
	static FileManager   files  = null;
	static OptionManager option = null;
	static TaskManager   tasks  = null;
	static MainView      window = null;

	// main
	public static void main( String[] args ) {
		// ウィンドウ作成
		window = MainView.getInstance();
		// オプション読み込み
		option = new OptionManager( "config.ini" );
		// ファイル情報管理
		files  = new FileManager();
		// タスク情報管理
		tasks  = new TaskManager();
	}

	// exit
	public static void exit() {
		try {
			// 切断
			offline();
			// 設定情報を保存
			option.save();

			// タスクをすべて終了待ち
			tasks.close();
		} catch ( Exception e ) {
			// 発生した場合はコンソール出力
			e.printStackTrace();
		} finally {
			// 例外の有無にかかわらず終了
			System.exit( 0 );
		}
	}

	// online
	public static void online() {
		try {
			// イベント抑制
			window.setBusy( true );
			// サーバに接続
			client = new ClientManager();
			// リスナ開始
			listen = new TaskListener();
			// ファイル情報更新
			files.updateItems();
			// 以上が無事通った場合にのみオンラインに
			window.setOnline( true );
			// 通知
			window.putMessage( "接続成功 <" + option.host + ":" + option.port + ">" );
		} catch ( Exception e ) {
			// Closes whichever of client and listen is non-null when the failure happens.
			try {
				if ( client != null )
					client.close();
				if ( listen != null )
					listen.close();
			} catch (IOException ex) {
				e.printStackTrace();
			} finally {
				window.putMessage( "接続失敗 <" + option.host + ":" + option.port + ">" );
			}
		} finally {
			// イベント抑制を解除
			window.setBusy( false );
		}
	}

	// offline
	public static void offline() {
		try {
			// イベント抑制
			window.setBusy( true );
			window.setOnline( false );
			// The inner finally closes the client and listener even when a DEL send fails; the
			// outer catch then only logs the error.
			try {
				// ファイル情報削除
				files.clearItems();
			} finally {
				// 送れなくてもクライアントを閉じる
				if ( client != null )
					client.close();
				// リスナを止める
				if ( listen != null )
					listen.close();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			// イベント抑制を解除
			window.setBusy( false );
			// 通知
			window.putMessage( "クライアント切断" );
		}
	}

	// update
	public static void update() {
		try {
			// イベント抑制
			window.setBusy( true );
			// ファイル情報更新
			files.updateItems();
			// 通知
			window.putMessage( "リスト更新成功 <" + option.upDir + ">" );
		} catch ( Exception e ) {
			// 通知
			window.putMessage( "リスト更新失敗 <" + option.upDir + ">" );
		} finally {
			// イベント抑制を解除
			window.setBusy( false );
		}
	}

	// search
	public static void search( String word ) {
		// Any IOException from the search, including a missing or non-numeric count line, is
		// handled by going offline.
		try {
			if ( word.length() == 0 ) { word = "."; }
			files.searchRemote( word );
			// 通知
			window.putMessage( "検索完了 <" + word + ">" );
		} catch ( IOException e ) {
			// 通知
			window.putMessage( "検索失敗 <" + word + ">" );
			// 切断
			offline();
		}
	}

	// download
	public static void download( FileItem item ) {
		try {
			// タスク作成
			TaskDownload task = new TaskDownload( item );
			// タスク追加
			tasks.addItem( task );
		} catch ( Exception e ) {
			// 発生した場合はコンソール出力
			e.printStackTrace();
		}
	}

	// cancel
	public static void cancel( TaskAbstract item ) {
		try {
			// タスクの削除
			tasks.deleteItem( item );
		} catch( Exception e ) {
			// 発生した場合はコンソール出力
			e.printStackTrace();
		}
	}
}
