/*
 * Integration tests that run stubs/IndexServer.java as a separate java process on a free port,
 * then write config.ini and start the application against it through OptionTest.start. They drive
 * the real window by clicking its buttons on the event thread. Before each test the share and
 * download folders are emptied and the log is cleared; after each test the client goes offline.
 * The server process, its registered items and the application window are shared by every test in
 * the class. Each test's search results therefore assume that going offline withdrew the previous
 * test's items, as disconnectWithdrawsItems checks.
 */
package wellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * 索引サーバの代用品 (stubs/IndexServer.java) を起動し、通信を伴う仕事をウィンドウのボタンから試す
 * 受信元は同じプログラムの TaskListener / TaskUpload
 */
public class NetworkTest {
	private static Process server;
	private static Path upDir = Paths.get( "net/share" ).toAbsolutePath();
	private static Path downDir = Paths.get( "net/down" ).toAbsolutePath();

	@BeforeClass
	public static void startServer() throws Exception {
		int port = freePort();
		String java = System.getProperty( "java.home" ) + "/bin/java";
		// The basedir system property must point at the project root. If it is unset, the
		// concatenation yields a path beginning with "null" and the process fails to start.
		String stub = System.getProperty( "basedir" ) + "/stubs/IndexServer.java";
		server = new ProcessBuilder( java, stub, String.valueOf( port ) ).inheritIO().start();
		// Polls until a TCP connect succeeds, for up to about 10 seconds.
		waitFor( () -> { try ( Socket s = new Socket( "localhost", port ) ) { return true; } catch ( Exception e ) { return false; } } );
		// Lines in order: index host, index port, listen port (a second free port), upload folder
		// and download folder, each folder ending in a separator.
		OptionTest.start( "localhost", String.valueOf( port ), String.valueOf( freePort() ),
				upDir + File.separator, downDir + File.separator );
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void emptyFolders() throws Exception {
		for ( Path dir : new Path[] { upDir, downDir } ) {
			Files.createDirectories( dir );
			for ( File file : dir.toFile().listFiles() ) file.delete();
		}
		MainApp.window.txtMessage.setText( "" );
	}

	@After
	public void disconnect() throws Exception {
		// invokeAndWait returns only after offline has run, so the next test starts disconnected.
		SwingUtilities.invokeAndWait( MainApp::offline );
	}

	@Test
	public void connectPublishesUploadFolder() throws Exception {
		share( "a.txt", "aaa".getBytes() );
		press( MainApp.window.btnConnect );
		assertTrue( OptionTest.messages().contains( "接続成功" ) );
		assertTrue( MainApp.window.btnDisconnect.isEnabled() && !MainApp.window.btnConnect.isEnabled() );
		// An empty word is an empty pattern, which matches every registered name.
		assertEquals( "[a.txt]", search( "" ) );
		FileItem item = MainApp.window.modelSearch.getItem( 0 );
		// The published item must carry the address the server reported to the client, plus the
		// listen port from config.ini.
		assertEquals( MainApp.client.host + ":" + MainApp.option.listen, item.host + ":" + item.port );
	}

	@Test
	public void updatePublishesNewAndWithdrawsRemoved() throws Exception {
		share( "old.txt", "old".getBytes() );
		press( MainApp.window.btnConnect );
		share( "new.txt", "new".getBytes() );
		// old.txt was published at connect. Update must withdraw it, not only add new.txt.
		Files.delete( upDir.resolve( "old.txt" ) );
		press( MainApp.window.btnUpdate );
		assertTrue( OptionTest.messages().contains( "リスト更新成功" ) );
		assertEquals( "[new.txt]", search( "" ) );
	}

	@Test
	public void searchFindsWordAsPattern() throws Exception {
		share( "alpha.txt", "1".getBytes() );
		share( "beta.txt", "2".getBytes() );
		press( MainApp.window.btnConnect );
		// "^al" matching only alpha.txt shows that the word is treated as an anchored regular
		// expression.
		assertEquals( "[alpha.txt]", search( "^al" ) );
		assertEquals( "[]", search( "gamma" ) );
		assertTrue( OptionTest.messages().contains( "検索完了 <gamma>" ) );
	}

	@Test
	public void japaneseNameComesBackIntact() throws Exception {
		share( "テスト.txt", "t".getBytes() );
		press( MainApp.window.btnConnect );
		assertEquals( "[テスト.txt]", search( "テスト" ) );
	}

	@Test
	public void downloadResumesPartialFileFromPeer() throws Exception {
		byte[] data = new byte[300000];
		new Random( 1 ).nextBytes( data );
		share( "data.bin", data );
		// The download folder already holds the first 1000 bytes. The test passes only if the
		// finished file equals all 300000 bytes. Seed 1 makes the data the same on every run.
		Files.write( downDir.resolve( "data.bin" ), Arrays.copyOf( data, 1000 ) );
		press( MainApp.window.btnConnect );
		download( "data.bin", data );
	}

	@Test
	public void listenerServesPeersAfterSilentOrDroppedOnes() throws Exception {
		share( "one.txt", "one".getBytes() );
		share( "two.txt", "two".getBytes() );
		press( MainApp.window.btnConnect );
		// ハッシュを送らずに切る相手の後も受け付ける
		new Socket( "localhost", MainApp.option.listen ).close();
		download( "one.txt", "one".getBytes() );
		// ハッシュを送らずに黙る相手がいても他の相手に送る
		try ( Socket silent = new Socket( "localhost", MainApp.option.listen ) ) {
			download( "two.txt", "two".getBytes() );
		}
	}

	@Test
	public void searchFailsAndGoesOfflineOnBadReply() throws Exception {
		int port = MainApp.option.port;
		try ( ServerSocket fake = new ServerSocket( 0 ) ) {
			MainApp.option.port = fake.getLocalPort();
			new Thread( () -> {
				try ( Socket s = fake.accept() ) {
					// The fake server sends an address line and then "x". It reads one byte of
					// whatever the client sends and closes, so the later search cannot get a valid
					// reply.
					s.getOutputStream().write( "localhost\nx\n".getBytes() );
					s.getInputStream().read();
				} catch ( Exception e ) {}
			}).start();
			press( MainApp.window.btnConnect );
			search( "word" );
			assertTrue( OptionTest.messages().contains( "検索失敗 <word>" ) );
			assertTrue( MainApp.window.btnConnect.isEnabled() );
		} finally {
			MainApp.option.port = port;
		}
	}

	@Test
	public void cancelRemovesTaskFromTable() throws Exception {
		try ( ServerSocket peer = new ServerSocket( 0 ) ) {
			// The item string has the fields name//size//hash//host//port. The peer accepts the
			// connection but never answers, so the task stays in the table until it is cancelled.
			MainApp.download( new FileItem( "slow.bin//1000//0123//localhost//" + peer.getLocalPort() ) );
			Socket upload = peer.accept();
			// Rows are added through invokeLater, so the test polls for the row instead of
			// checking once.
			waitFor( () -> taskRows() == 1 );
			SwingUtilities.invokeAndWait( () -> {
				MainApp.window.tblTasks.setRowSelectionInterval( 0, 0 );
				MainApp.window.btnCancel.doClick();
			});
			waitFor( () -> taskRows() == 0 );
			// 取り消したタスクは接続を閉じている
			upload.setSoTimeout( 5000 );
			while ( upload.getInputStream().read() >= 0 ) {}
		}
	}

	@Test
	public void disconnectWithdrawsItems() throws Exception {
		share( "gone.txt", "gone".getBytes() );
		press( MainApp.window.btnConnect );
		press( MainApp.window.btnDisconnect );
		assertTrue( MainApp.window.btnConnect.isEnabled() && !MainApp.window.btnSearch.isEnabled() );
		Files.delete( upDir.resolve( "gone.txt" ) );
		press( MainApp.window.btnConnect );
		assertEquals( "[]", search( "" ) );
	}

	@Test
	public void getInfoShowsItemsWithHashAndKeepsRepliesInStep() throws Exception {
		share( "info.txt", "info".getBytes() );
		press( MainApp.window.btnConnect );
		FileItem item = FileManager.items.get( 0 );
		MainApp.client.getInfo( item );
		// The log must contain the item's toString followed by a newline.
		assertTrue( OptionTest.messages().contains( item + "\n" ) );
		// This search only works if the INFO reply was read in full, leaving no lines that the LS
		// reply could be mistaken for.
		assertEquals( "[info.txt]", search( "" ) );
	}

	private static void share( String name, byte[] data ) throws Exception {
		Files.write( upDir.resolve( name ), data );
	}

	/** 検索結果から name を選んでダウンロードし、届いた中身を確かめる */
	private static void download( String name, byte[] data ) throws Exception {
		search( name );
		SwingUtilities.invokeAndWait( () -> {
			MainApp.window.tblSearch.selectAll();
			MainApp.window.btnDownload.doClick();
		});
		// Waits until the file has its full length and the task row is gone.
		waitFor( () -> downDir.resolve( name ).toFile().length() == data.length && taskRows() == 0 );
		assertArrayEquals( data, Files.readAllBytes( downDir.resolve( name ) ) );
	}

	/** ウィンドウのボタンを押す */
	private static void press( JButton button ) throws Exception {
		SwingUtilities.invokeAndWait( button::doClick );
	}

	/** 検索欄に語を入れて検索し、結果のファイル名一覧を返す */
	private static String search( String word ) throws Exception {
		SwingUtilities.invokeAndWait( () -> MainApp.window.txtSearch.setText( word ) );
		press( MainApp.window.btnSearch );
		List<String> names = new ArrayList<String>();
		// The model is read right after the click returns, so the search results must already be
		// in it by then.
		for ( FileItem item : MainApp.window.modelSearch.items ) names.add( item.name );
		Collections.sort( names );
		return names.toString();
	}

	private static int taskRows() throws Exception {
		// Running an empty task on the event thread waits for earlier invokeLater changes from
		// TaskTableModel before the count is read.
		SwingUtilities.invokeAndWait( () -> {} );
		return MainApp.window.modelTasks.getRowCount();
	}

	private static void waitFor( Callable<Boolean> condition ) throws Exception {
		// Up to 200 tries, 50 ms apart. The final call asserts, so a condition still false after
		// about 10 seconds fails the test.
		for ( int i = 0; i < 200 && !condition.call(); ++i ) Thread.sleep( 50 );
		assertTrue( condition.call() );
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose. The socket is closed before the number is returned.
		try ( ServerSocket s = new ServerSocket( 0 ) ) {
			return s.getLocalPort();
		}
	}
}
