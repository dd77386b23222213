/*
 * Holds the tasks shown in the task table. addItem, updateItem and deleteItem may be called from
 * any thread. Each posts its change to the event thread with invokeLater, so the list is modified
 * only there and every row event matches the list at that moment. getItem, getRowCount and
 * getValueAt read the list directly, without switching threads.
 */
package wellavex;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/*
 * クラス名: TaskTableModel
 * 概要    : タスク情報テーブルのデータモデル
 *           各タスクのスレッドから呼ばれるため、変更はイベントスレッドで行う
 */
@SuppressWarnings("serial")
public class TaskTableModel extends AbstractTableModel {
	ArrayList<TaskAbstract> items = new ArrayList<TaskAbstract>();

	public TaskAbstract getItem( int idx ) {
		return items.get( idx );
	}

	public void addItem( final TaskAbstract item ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				items.add( item );
				// Reading the size after the add gives the index of the new last row; a list that
				// was empty gives row 0.
				int row = items.size() - 1;
				fireTableRowsInserted( row, row );
			}
		});
	}

	public void updateItem( final TaskAbstract item ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				// indexOf uses equals. An update that arrives after its deletion finds -1 and
				// fires nothing.
				int row = items.indexOf( item );
				// 削除済みのタスクは無視
				if ( row >= 0 ) {
					fireTableRowsUpdated( row, row );
				}
			}
		});
	}

	public void deleteItem( final TaskAbstract item ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				// close() は取消と終了で2度呼ばれるため、削除済みのタスクは無視
				int row = items.indexOf( item );
				if ( row >= 0 ) {
					items.remove( row );
					fireTableRowsDeleted( row, row );
				}
			}
		});
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		// This count must match the three names in getColumnName and the three cases in
		// getValueAt.
		return 3;
	}

	public String getColumnName( int column ) {
		// Order must match the cases in getValueAt.
		String[] values = { "ファイル名", "種類", "状態" };
		return values[column];
	}

	public Object getValueAt( int rowIndex, int columnIndex ) {
		switch ( columnIndex ) {
			case 0: return items.get( rowIndex ).getName();   // ファイル名
			case 1: return items.get( rowIndex ).getType();   // 種類
			case 2: return items.get( rowIndex ).getStatus(); // 状態
		}
		// Any column outside 0 to 2 gives null.
		return null;
	}
}
