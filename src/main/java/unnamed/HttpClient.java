package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Klient HTTP
 */

public final class HttpClient {
	/**
	 * Polaczenie
	 */
	private HttpConnection connection = null;
	/**
	 * Strumien wyjscia
	 */
	private OutputStream output = null;
	/**
	 * Strumien wejscia
	 */
	private InputStream input = null;

	public HttpClient(String url) {
		try {
			this.connection = (HttpConnection) Connector.open(url);
			// Method and content type are set before any stream opens.
			this.connection.setRequestMethod("POST");
			this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// otworzenie strumienia wyjscia
			this.output = this.connection.openOutputStream();
		} catch (Throwable t) {
			// no caller gets this object, so the opened connection is closed here
			close();
			throw sneakyThrow(t);
		}
	} // HttpClient

	public final void write(final String str) {
		try {
			if (this.output == null)
				this.output = this.connection.openOutputStream();
			this.output.write(str.getBytes("UTF-8"));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	} // write

	public final String read() {
		try {
			// Opening the input stream sends the request, so all writes must come first.
			if (this.input == null)
				this.input = this.connection.openInputStream();

			int noOfBytes = 1;
			byte[] block = new byte[0];
			//odczyt w petli
			while (noOfBytes > 0) {
				/**
				 * bufor, w ktorym przechowywane sa
				 * odczytane bajty
				 */
				byte[] bytes = new byte[65536/* 1024 ^2/ 16 */];
				// Appends 64 KiB reads until read returns 0 or -1; e.g. 100 then 50 bytes give a
				// 150-byte block.
				if ((noOfBytes = this.input.read(bytes)) > 0) {
					/**
					 * Kopia bufora, w ktorym przechowywane sa
					 * odczytane bajty
					 */
					byte[] blockAux = new byte[block.length + noOfBytes];
					for (int j = 0; j < block.length; j++)
						blockAux[j] = block[j];
					for (int j = 0; j < noOfBytes; j++)
						blockAux[block.length + j] = bytes[j];
					block = blockAux;
				}
			}
			//UTF 8, w razie bledu domyslne kodowanie
			String str = "";
			
			// Falls back to the default encoding, then to ""; trim drops surrounding whitespace.
			try {
				str = new String(block,"UTF-8");
			}catch(Exception e) {
				try {
					str = new String(block);
				}catch(Exception e2) {
					
				}
				
			}
			return str.trim();

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	} // read

	/**
	 * Separate tries so one failed close does not skip the others; closed parts are nulled, so a
	 * second call skips them.
	 */
	public final void close() {
		try {
			// zamkniecie strumienia wyjscia
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
		} catch (IOException ioe) {

		}

		try {
			// zamkniecie strumienia wejscia
			if (this.input != null){
				this.input.close();
				this.input = null;
			}
		} catch (IOException ioe) {

		}

		try {
			// zamkniecie polaczenia
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (IOException ioe) {
		}
	} // close

	// rzuca wyjatek bez deklarowania go w sygnaturze
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException, so checked exceptions escape undeclared; this never
		// returns normally.
		throw (T) thrown;
	}
}
