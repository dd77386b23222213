/*
 * Describes one shared file, either built from a local file or parsed from a server line. A local
 * file gives its name, its length and an MD5 hex digest of its contents, plus this client's host
 * and listen port. toString joins the five fields with "//" in the order name, size, hash, host,
 * port. The String constructor splits them back in that same order, so both must change together.
 * Equality and hashing use only the hash, so files with identical content count as one item.
 */
package wellavex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/*
 * クラス名: FileItem
 * 概要    : ファイル情報の管理
 */
public class FileItem {
	String name;
	String hash;
	String host;
	long size;
	int port;

	public FileItem( File file ) {
		name = file.getName();
		size = file.length();
		hash = getDigest( file );
		host = MainApp.client.host;
		port = MainApp.client.listen;
	}

	public FileItem( String info ) {
		// With limit 5, "a.txt//12//ab12//h//5000" splits into exactly five parts, and splitting
		// stops after the fourth separator.
		String[] array = info.split( "//", 5 );
		name = array[0];
		size = Long.parseLong( array[1] );
		hash = array[2];
		host = array[3];
		port = Integer.parseInt( array[4] );
	}

	// getDigest
	private String getDigest( File file ) {
		FileInputStream inFile = null;
		MessageDigest digest = null;
		byte[] buf = new byte[65536];
		long remain;
		int readSize;

		try {
			digest = MessageDigest.getInstance( "MD5" );
			inFile = new FileInputStream( file.getPath() );

			remain = file.length();
			while ( remain > 0 ) {
				// バッファを1度に読み込むサイズを指定
				readSize = inFile.read( buf, 0, buf.length );
				if ( readSize < 0 ) {
					break;
				}

				remain -= readSize;

				digest.update( buf, 0, readSize );
			}
		} catch ( Exception e ) {
		} finally {
			try {
				if ( inFile != null ) {
					inFile.close();
				}
			} catch ( IOException e ) {
			}
		}
		buf = digest.digest();
        StringBuffer output = new StringBuffer();
        for ( int i = 0; i < buf.length; i++ ) {
            // Masking turns a negative byte such as -1 into 255 ("ff"), and values below 16 get a
            // leading zero so every byte is two hex digits.
            String b = Integer.toHexString( buf[i] & 0xff );
            if ( b.length() == 1 ) {
            	output.append( "0" );
            }
            output.append( b );
        }
		return output.toString();
	}

	public int hashCode() {
		return hash.hashCode();
	}

	public boolean equals( Object obj ) {
		if ( this.getClass() != obj.getClass()) {
			return false;
		}

		FileItem item = (FileItem)obj;
		return hash.equals( item.hash );
	}

	public String toString() {
		return name + "//" + size + "//" + hash + "//" + host + "//" + port;
	}
}
