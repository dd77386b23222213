/*
 * Swing table model that shows a list of FileItems in three columns: name, size and hash. setItems
 * replaces the whole list and redraws it, while addItem and deleteItem change one row and fire the
 * matching row event.
 */
package wellavex;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/*
 * クラス名: FileTableModel
 * 概要    : ファイル情報テーブルのデータモデル
 */
@SuppressWarnings("serial")
public class FileTableModel extends AbstractTableModel {
	ArrayList<FileItem> items = new ArrayList<FileItem>();

	public FileItem getItem( int idx ) {
		return items.get( idx );
	}

	public void setItems( ArrayList<FileItem> dataArray ) {
		items = dataArray;
		fireTableDataChanged();
	}

	public void addItem( FileItem item ) {
		items.add( item );
		int row = items.indexOf( item );
		fireTableRowsInserted( row, row );
	}

	public void deleteItem( FileItem item ) {
		// The row is found before removal, because afterwards the item no longer has an index to
		// report.
		int row = items.indexOf( item );
		items.remove( item );
		fireTableRowsDeleted( row, row );
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName( int column ) {
		String[] values = { "ファイル名", "サイズ", "ハッシュ" };
		return values[column];
	}

	public Object getValueAt( int rowIndex, int columnIndex ) {
		switch ( columnIndex ) {
			case 0: return items.get( rowIndex ).name; // ファイル名
			case 1: return items.get( rowIndex ).size; // サイズ
			case 2: return items.get( rowIndex ).hash; // ハッシュ
		}
		return null;
	}
}
