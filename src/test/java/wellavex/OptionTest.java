/*
 * Tests start-up, the settings dialog and saving, all through config.ini in the working folder.
 * start writes one value per line and calls MainApp.main; NetworkTest starts the application the
 * same way. pressInDialog opens the dialog on the event thread, finds it among the open windows,
 * fills its private fields through reflection and clicks a button. After that it checks that the
 * dialog has closed.
 */
package wellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/*
 * 起動・設定・設定保存のテスト (作業フォルダの config.ini を使う)
 */
public class OptionTest {

	/** config.ini を書いてから起動する */
	static void start( String... lines ) throws Exception {
		// The line order is host, index port, listen port, upload folder and download folder.
		Files.write( Paths.get( "config.ini" ), Arrays.asList( lines ) );
		MainApp.main( new String[0] );
		// Clearing the log here means later checks see only messages that come after start-up.
		MainApp.window.txtMessage.setText( "" );
	}

	static String messages() {
		return MainApp.window.txtMessage.getText();
	}

	@Test
	public void startReadsConfigOrSaysItIsMissing() throws Exception {
		Files.write( Paths.get( "config.ini" ), Arrays.asList( "index.example", "1234", "5678", "up/", "down/" ) );
		MainApp.main( new String[0] );
		assertEquals( "index.example", MainApp.option.host );
		assertEquals( 1234, MainApp.option.port );
		assertEquals( 5678, MainApp.option.listen );
		assertEquals( "up/", MainApp.option.upDir );
		assertEquals( "down/", MainApp.option.downDir );
		assertTrue( messages().endsWith( "ログ読込成功 <config.ini>\n" ) );
		assertTrue( MainApp.window.btnConnect.isEnabled() );
		assertTrue( !MainApp.window.btnSearch.isEnabled() );

		// Without the file the host falls back to localhost, and the log reports a failed read.
		Files.delete( Paths.get( "config.ini" ) );
		MainApp.main( new String[0] );
		assertEquals( "localhost", MainApp.option.host );
		assertTrue( messages().endsWith( "ログ読込失敗 <config.ini>\n" ) );

		// 数値でないポートは読込失敗で、ポートは既定のまま
		Files.write( Paths.get( "config.ini" ), Arrays.asList( "index.example", "abc" ) );
		MainApp.main( new String[0] );
		assertTrue( messages().endsWith( "ログ読込失敗 <config.ini>\n" ) );
		// The first start read port 1234, but after this failed read the port is 8888. So a start
		// never keeps a value from an earlier start.
		assertEquals( 8888, MainApp.option.port );
	}

	@Test
	public void settingsApplyStoresAndCancelLeaves() throws Exception {
		start( "localhost", "8888", "8889", "up/", "down/" );
		pressInDialog( "適用", "other", "9000", "9001", "share/", "recv/" );
		assertEquals( "other", MainApp.option.host );
		assertEquals( 9000, MainApp.option.port );
		assertEquals( 9001, MainApp.option.listen );
		assertEquals( "share/", MainApp.option.upDir );
		assertEquals( "recv/", MainApp.option.downDir );

		pressInDialog( "キャンセル", "dropped", "1", "2", "x/", "y/" );
		assertEquals( "other", MainApp.option.host );
		assertEquals( 9000, MainApp.option.port );
		assertEquals( "recv/", MainApp.option.downDir );
	}

	/** 設定ダイアログを開き、欄を書き換えてボタンを押す */
	private void pressInDialog( final String button, final String... values ) throws Exception {
		// invokeLater keeps this thread free while showOptionBox runs, so it can go on to look for
		// the dialog.
		SwingUtilities.invokeLater( OptionBox::showOptionBox );
		OptionBox box = null;
		// Polls for a showing OptionBox for up to about 10 seconds.
		for ( int i = 0; box == null && i < 200; ++i ) {
			Thread.sleep( 50 );
			for ( Window w : Window.getWindows() ) {
				if ( w instanceof OptionBox && w.isShowing() ) box = (OptionBox) w;
			}
		}
		assertNotNull( box );
		// These private field names must match OptionBox exactly, in the same order as values.
		final String[] names = { "txtHost", "txtPort", "txtListen", "txtUpDir", "txtDownDir" };
		final OptionBox dialog = box;
		SwingUtilities.invokeAndWait( () -> {
			// The cancel button is looked up under the field name btCancel. A missing field
			// becomes an AssertionError here.
			try {
				for ( int i = 0; i < names.length; ++i ) {
					((JTextField) component( dialog, names[i] )).setText( values[i] );
				}
				((JButton) component( dialog, button.equals( "適用" ) ? "btnApply" : "btCancel" )).doClick();
			} catch ( ReflectiveOperationException e ) {
				throw new AssertionError( e );
			}
		});
		// Runs the events queued by the click before the dialog's visibility is checked.
		SwingUtilities.invokeAndWait( () -> {} );
		assertTrue( !dialog.isShowing() );
	}

	private static Object component( OptionBox box, String name ) throws ReflectiveOperationException {
		Field field = OptionBox.class.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( box );
	}

	@Test
	public void saveWritesOptionsThatReadBack() throws Exception {
		start( "localhost", "8888", "8889", "up/", "down/" );
		MainApp.option.host = "saved.example";
		MainApp.option.listen = 7777;
		// The Japanese folder name checks that it survives writing and reading the file.
		MainApp.option.downDir = "保存/";
		MainApp.option.save();
		assertTrue( messages().contains( "ログ保存成功 <config.ini>" ) );

		// A fresh OptionManager reads the saved file on its own. The port is still 8888 from
		// start, and the changed fields come back as set.
		OptionManager read = new OptionManager( "config.ini" );
		assertEquals( "saved.example", read.host );
		assertEquals( 8888, read.port );
		assertEquals( 7777, read.listen );
		assertEquals( "up/", read.upDir );
		assertEquals( "保存/", read.downDir );
	}
}
