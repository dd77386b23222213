package wellavex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * クラス名: FileManager
 * 概要    : ファイル情報の管理
 */
public class FileManager {
	/**
	 * Static, so every new FileManager replaces the list shared by all instances.
	 */
	static ArrayList<FileItem> items = null;

	public FileManager() {
		items = new ArrayList<FileItem>();
	}

	// addItem
	private void addItem( FileItem item ) throws IOException {
		// 追加
		items.add( item );
		// サーバにも通知
		MainApp.client.addItem( item );
	}

	private void delItem( FileItem item ) throws IOException {
		// 削除
		items.remove( item );
		// サーバにも通知
		MainApp.client.delItem( item );
	}

	// getItem
	public FileItem getItem( String hash ) {
		FileItem ret = null;
		// Scans the whole list, so the last item with that hash wins.
		for ( int i = 0; i < items.size(); ++i ) {
			if ( hash.equals( items.get( i ).hash ) ) {
				ret = items.get( i );
			}
		}
		return ret;
	}

	// clear
	public void clearItems() throws IOException {
		// delItem removes the item at index 0, so this ends when the list is empty; each removal
		// also sends DEL.
		while ( items.isEmpty() == false ) {
			delItem( items.get( 0 ) );
		}
	}

	// updateItems
	public void updateItems() throws IOException {
		File[] array = new File( MainApp.option.upDir ).listFiles();
		ArrayList<FileItem> recent = new ArrayList<FileItem>( array.length );
		for ( int i = 0; i < array.length; ++i ) {
			if ( array[i].isFile() ) {
				recent.add( new FileItem( array[i] ) );
			}
		}

		// 一時退避
		ArrayList<FileItem> backup = new ArrayList<FileItem>( items.size() );
		// A snapshot, so the items added in the next loop are not compared again in the delete
		// loop.
		for ( int i = 0; i < items.size(); ++i ) {
			backup.add( items.get( i ) );
		}

		// 追加
		for ( int i = 0; i < recent.size(); ++i ) {
			// contains compares by hash, so a renamed file with unchanged contents is neither
			// re-added nor deleted.
			if ( backup.contains( recent.get( i ) ) == false ) {
				addItem( recent.get( i ) );
			}
		}

		// 削除
		for ( int i = 0; i < backup.size(); ++i ) {
			if ( recent.contains( backup.get( i ) ) == false ) {
				delItem( backup.get( i ) );
			}
		}
	}

	// searchRemote
	public void searchRemote( String word ) throws IOException {
		MainApp.client.sendMessage( "LS " + word );
		// The first reply line is a count, followed by that many item lines; null means the stream
		// ended mid-list. A count that is missing or not a number is a failed search too.
		int size = MainApp.client.recvSize();
		ArrayList<FileItem> output = new ArrayList<FileItem>();
		for ( int i = 0; i < size; ++i ) {
			String str = MainApp.client.recvMessage();
			if ( str == null ) {
				throw new IOException();
			}
			output.add( new FileItem( str ) );
		}
		MainApp.window.modelSearch.setItems( output );
	}
}
