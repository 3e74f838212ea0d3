/*
 * Gathers contacts into one pipe-delimited body and posts it in a single request. Calls go in
 * order: construct, open (builds the Http on serverUrl plus "post.php"), sendNextContact for each
 * contact (this only appends to data), then close, which sends, reads the reply and sets success.
 */
package app.contacts;

import java.io.IOException;

import vz.io.Http;

public class SendContacts
{
  /** The HTTP used to send and read all data. */
  private Http http;

  /** The url to visit. */
  private String serverUrl;

  private boolean success = false;

  private String data = "";

  private String response = "";

  public SendContacts(String serverUrl)
  {
    this.serverUrl = serverUrl;
  }

  public void open() throws IOException
  {
    String requestUrl = serverUrl + "post.php";

    http = new Http(requestUrl);
  }

  public void sendNextContact(String contact) throws IOException
  {
    data += "contact|" + contact + '|';
  }

  public void close() throws IOException
  {
    String sendStr;
    int index;

    try
    {
      sendStr = "data=";
      sendStr += CredentialStore.buildHeader() + "last|";
      // A missing last update is sent as -1.
      if (Info.getLastUpdate() == null)
      {
        sendStr += "-1";
      }
      else
      {
        sendStr += Info.getLastUpdate();
      }
      sendStr += "||";
      sendStr += data;
      sendStr += "end|";
      http.send(sendStr);
      response = http.get();
    }
    finally
    {
      http.close();
    }

    // Success needs a '|' in the reply. Only when the text before the first '|' is exactly
    // "SUCCESSFUL" does success become true.
    if ((index = response.indexOf('|')) == -1)
    {
      success = false;
      return;
    }

    String handshake = response.substring(0, index);

    if (handshake.compareTo("SUCCESSFUL") == 0)
    {
      success = true;
    }
    else
    {
      success = false;
    }
  }

  public String getResponse()
  {
    return response;
  }

  public boolean getSuccess()
  {
    return success;
  }
}
