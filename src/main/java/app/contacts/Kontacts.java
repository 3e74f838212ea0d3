/*
 * Backs up the phone's contacts to an HTTP backend and can write contacts held by the server back
 * into the phone, using a set of LCDUI forms that are built on first use. At start a blank status
 * form is shown while a thread loads the last-update marker and the stored login, then picks the
 * login form, the backup form or a first-run notice. The Sync, Remove and Create commands each
 * start a worker thread that runs runSync, runDelete or runRecover. Those methods write progress
 * into their own forms and leave tallies in shared counter fields. switchDisplayable renders those
 * counters whenever the results form is shown, and showAlert blocks its calling thread until the
 * alert is dismissed.
 */
package app.contacts;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import unnamed.ChangeUserForm;
import unnamed.HttpClient;
import unnamed.LoginForm;
import unnamed.PimFieldSupport;
import unnamed.PipeTokenizer;
import unnamed.RegisterForm;

/**
 * MIDlet that sends the phone's contacts to a backup server and can
 * recreate in the phone the contacts that the server reports as missing.
 */
public class Kontacts  extends MIDlet implements CommandListener {
	/**
	 * Tells the first startApp call, which builds the UI, apart from later calls after pauseApp,
	 * which only resume.
	 */
	private boolean midletPaused = false;
	/**
	 * Set by runSync to the store it reads contacts from; runSync and runRecover use separate
	 * local stores when writing to the phone.
	 */
	private ContactStore contactStore = null;
	/**
	 * Built in runSync from the opened contact list and handed to the store as its field map.
	 */
	private PimFieldSupport fieldSupport = null;
	/**
	 * Backend base path, null until resolveBackendUrl's connection test succeeds; script names
	 * such as login.php are appended to it.
	 */
	private String backendUrl = null;
	/**
	 * Contacts from the server's DELETED section, meaning present on the server but missing from
	 * the phone; runDelete sends their ids and runRecover writes them into the phone.
	 */
	private Contact2[] serverContacts = null;
	/**
	 * Form to show once the first-run notice is confirmed with OK.
	 */
	private Form returnForm = null;


	/**
	 * Tallies shown by switchDisplayable on the results form; runSync fills all six, and
	 * runRecover overwrites the phone creation pair.
	 */
	private int serverCreatedCount = 0;
	private int serverUpdatedCount = 0;
	private int phoneCreatedCount = 0;
	private int phoneUpdatedCount = 0;
	private int phoneToCreateCount = 0;
	private int phoneToUpdateCount = 0; 

     private LoginForm loginForm;
     private ChangeUserForm changeUserForm;
     private RegisterForm registerForm;
     private Command exitResultsCommand;
     private Command exitCommand;
     private Command syncCommand;
     private Command changeUserCommand;
     private Command removeContactsCommand;
     private Command createContactsCommand;
     private Command cancelCommand;
     private Command backFromDeleteCommand;
     private Command backFromRecoverCommand;
     private Command okFirstTimeCommand;
     private Form emptyForm;
     private StringItem emptyStatusItem;
     private Spacer spacer;
     private Form resultsForm;
     private Form backupForm;
     private StringItem blankItem;
     private StringItem syncHintItem;
     private StringItem warningItem;
     private Form createOrRemoveForm;
     private Form recoverForm;
     private Form deleteForm;
     private Form firstTimeForm;

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {


        loginForm = new LoginForm(this);
        changeUserForm = new ChangeUserForm(this);
        
        // The register form takes the login form and its username and password fields, and the
        // login form is then linked back to it, so both must exist before either is shown.
        registerForm = new RegisterForm(this,
                loginForm,
                loginForm.usernameField,
                loginForm.passwordField);
        
        loginForm.registerForm = registerForm;
        
        // The blank status form appears at once; its status item is where the startup thread
        // reports an error.
        switchDisplayable(null, getFormEmpty());
        // Record store reads run on a separate thread so startApp returns quickly; the thread ends
        // by switching to the chosen form.
        new Thread(new Runnable() {
            public void run() {
        		try {
                	String lastUpdate;
                	boolean firstTime = false;
					// A missing last-update record means no sync has happened yet, so the marker
					// becomes -1, the same value login and register store before a full upload.
					if((lastUpdate = loadLastUpdate())==null) {
                    	Info.setLastUpdate("-1");
						firstTime = true;
					}
                    else {
                    	Info.setLastUpdate(lastUpdate);
					}
					
					Form nextForm;                    
					
					if(!hasStoredLogin()) {
                		nextForm = loginForm;
                	}
					else {
						nextForm = getBackupForm();
					}

					// On a first run the chosen form is parked in returnForm and the notice is
					// shown instead; the notice's OK command later switches to returnForm.
					if(firstTime) {
						returnForm = nextForm;
						
						getFormFirstTime().append(new StringItem("Don't forget, that this application will never delete contacts from the phone.", null));
						getFormFirstTime().append("Application is run for the first time, so all contacts will be sent to the server.");
						getFormFirstTime().append("If you already changed contact data in the server, data from the phone will overwrite your changes.");
						getFormFirstTime().append("But, contacts present in the server, and not present in the phone will not be removed from the server, unless you will choose differently.");
						
						switchDisplayable(null, getFormFirstTime());
					}
					else {
						switchDisplayable(null, nextForm);
					}					

					
				} catch (Exception e) {
					// Any failure leaves the blank form on screen with the exception message in
					// its status item.
					getEmptyStatusItem().setText("Error: " + e.getMessage());
				}
			}
		}).start();
	}

    /**
     * Performs an action assigned to the Mobile Device
     */
    public void resumeMIDlet() {
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from 
     * <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; 
     *		if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
    	// Only the results form gets special handling: it is cleared and rebuilt from the counters
    	// each time it is shown, so repeated visits do not stack copies of the text. Callers pass
    	// getFormResults(), so the field is already set when this comparison runs.
    	if(nextDisplayable!=null && nextDisplayable==resultsForm){
    		
    		resultsForm.deleteAll();
    		
    		// Example: with server counts 2 created and 5 updated, and phone counts 1 created from
    		// 3 and 0 updated from 0, the text reads Contacts in server, Created: 2, Updated: 5,
    		// then Contacts in phone, Created: 1 from 3, Updated: 0 from 0, then Press Exit. Each
    		// entry is on its own line, with a blank line between the blocks.
    		String resultText="";
    		
    		{
    			String temp;
        		resultText = resultText.concat(("Contacts in server:\n").concat(
        				"Created: "+serverCreatedCount+"\n").concat(
        				"Updated: "+serverUpdatedCount+"\n")+"\n");

        		temp = "Contacts in phone:\n";
        		temp += "Created: "+phoneCreatedCount+" from "+phoneToCreateCount+"\n";
        		temp += "Updated: "+phoneUpdatedCount+" from "+phoneToUpdateCount+"\n";
        		resultText = resultText.concat(temp+"\n");
        	}
    		
    		resultText = resultText.concat("Press Exit");
    		getFormResults().append(resultText);
    	}
    	
        Display display = getDisplay ();
        // With an alert, the display shows the alert first and moves to nextDisplayable once the
        // alert is dismissed or times out.
        if (alert == null) {
            display.setCurrent (nextDisplayable);
        } else {
            display.setCurrent (alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Dispatch matches the form by identity first, then the command; a command on any form not
        // listed here is ignored.
        if (displayable == backupForm) {
            if (command == changeUserCommand) {
				//Go to the 2nd screen, login/register
				switchDisplayable(null, changeUserForm);
			}
			else if (command == exitCommand) {
            	exitMIDlet();
            }
			else if(command == syncCommand) {
                // Sync runs on its own thread because it does network and PIM I/O and may block in
                // showAlert, which waits for a command event.
                new Thread(new Runnable() {
                    public void run() {
						runSync(Kontacts.this);
					}
				}).start();
			}
        }
		else if (displayable == createOrRemoveForm) {
            if (command == cancelCommand) {
            	// Choosing Do nothing goes straight to the results of the sync.
            	switchDisplayable(null, getFormResults());
            }
			else if(command == removeContactsCommand) {
				// The progress form is shown before the worker starts, so its messages appear as
				// they are appended.
				switchDisplayable(null, getFormDelete());
                new Thread(new Runnable() {
                    public void run() {
						runDelete(Kontacts.this);
					}
				}).start();
			}
			else if(command == createContactsCommand) {
				switchDisplayable(null, getFormRecover());
                new Thread(new Runnable() {
                    public void run() {
                    	runRecover(Kontacts.this);
					}
				}).start();
			}
		}
		else if(displayable == deleteForm){
			if(command == backFromDeleteCommand){
            	switchDisplayable(null, getFormResults());
			}
		}
		else if(displayable == firstTimeForm){
			if(command == okFirstTimeCommand) {
				switchDisplayable(null, returnForm);
			}
		}
		else if(displayable == recoverForm) {
			if(command == backFromRecoverCommand) {
            	switchDisplayable(null, getFormResults());				
			}
			
		}
		else if(displayable == resultsForm){
            if (command == exitResultsCommand) {
            	exitMIDlet();
            }
        }
	}

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        // Each getter below builds its component on the first call and returns the same instance
        // afterwards. commandAction compares commands and forms by identity, so these single
        // instances are what it matches.
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }		
            return exitCommand;
    }

    /**
     * Returns an initiliazed instance of backupForm component.
     * @return the initialized component instance
     */
    public Form getBackupForm() {
        if (backupForm == null) {
            // Item order matters: runSync deletes index 1 twice to remove the hint and then the
            // warning, which keeps the blank item at index 0.
            backupForm = new Form("Backup contacts", new Item[] {getBlankItem(), getSyncHintItem(), getWarningItem()});
            
            backupForm.addCommand(getExitCommand());
            backupForm.addCommand(getSyncCommand());
            backupForm.addCommand(getChangeUserCommand());
            backupForm.setCommandListener(this);
        }
        
        return backupForm;
    }

    /**
     * Returns an initiliazed instance of syncCommand component.
     * @return the initialized component instance
     */
    public Command getSyncCommand() {
        if (syncCommand == null) {
            syncCommand = new Command("Sync!", Command.OK, 0);
        }
        return syncCommand;
    }


    /**
     * Returns an initiliazed instance of blankItem component.
     * @return the initialized component instance
     */
    public StringItem getBlankItem() {
        if (blankItem == null) {
            blankItem = new StringItem("", "");
        }
        return blankItem;
    }

    /**
     * Returns an initiliazed instance of syncHintItem component.
     * @return the initialized component instance
     */
    public StringItem getSyncHintItem() {
        if (syncHintItem == null) {
            syncHintItem = new StringItem("", "In order to backup contacts, press \"Sync!\"");
        }
        return syncHintItem;
    }

   
    /**
     * Returns an initiliazed instance of warningItem component.
     * @return the initialized component instance
     */
    public StringItem getWarningItem() {
        if (warningItem == null) {
            warningItem = new StringItem("While the contacts are being synchronized, do not quit the application!", null);
        }
        return warningItem;
    }

    /**
     * Returns an initiliazed instance of changeUserCommand component.
     * @return the initialized component instance
     */
    public Command getChangeUserCommand() {
        if (changeUserCommand == null) {
            changeUserCommand = new Command("Change user", Command.SCREEN, 0);
        }
        return changeUserCommand;
    }

    /**
     * Returns an initiliazed instance of createContactsCommand component.
     * @return the initialized component instance
     */
    public Command getRecoverContactsCommand() {
        if (createContactsCommand == null) {
            createContactsCommand = new Command("Create", Command.OK, 0);
        }
        return createContactsCommand;
    }

    /**
     * Returns an initiliazed instance of removeContactsCommand component.
     * @return the initialized component instance
     */
    public Command getDeleteContactsCommand() {
        if (removeContactsCommand == null) {
            // Remove has the EXIT type, so the device may place it like an exit key; commandAction
            // still treats it only as the remove choice.
            removeContactsCommand = new Command("Remove", Command.EXIT, 0);
        }
        return removeContactsCommand;
    }

    /**
     * Returns an initiliazed instance of createOrRemoveForm component.
     * @return the initialized component instance
     */
    public Form getFormCreateOrDelete() {
        if (createOrRemoveForm == null) {
			// Starts with no items; runSync appends the explanation of the three choices when the
			// server has contacts the phone lacks.
			createOrRemoveForm = new Form("Create or remove contacts?");
            createOrRemoveForm.addCommand(getRecoverContactsCommand());
			createOrRemoveForm.addCommand(getDeleteContactsCommand());
			createOrRemoveForm.addCommand(getCancelContactsCommand());
			createOrRemoveForm.setCommandListener(this);
        }
        return createOrRemoveForm;
    }

    /**
     * Returns an initiliazed instance of cancelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelContactsCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("Do nothing", Command.BACK, 0);
        }
        return cancelCommand;
    }

    /**
     * Returns an initiliazed instance of backFromRecoverCommand component.
     * @return the initialized component instance
     */
    public Command getExitRecoverCommand() {
        if (backFromRecoverCommand == null) {
            backFromRecoverCommand = new Command("Back", Command.EXIT, 0);
        }
        return backFromRecoverCommand;
    }

    /**
     * Returns an initiliazed instance of recoverForm component.
     * @return the initialized component instance
     */
    public Form getFormRecover() {
        if (recoverForm == null) {
	    recoverForm = new Form("Recovering contacts");
            recoverForm.addCommand(getExitRecoverCommand());
            recoverForm.setCommandListener(this);
        }
        return recoverForm;
    }

    /**
     * Returns an initiliazed instance of backFromDeleteCommand component.
     * @return the initialized component instance
     */
    public Command getExitDeleteCommand() {
        if (backFromDeleteCommand == null) {
            backFromDeleteCommand = new Command("Back", Command.EXIT, 0);
        }
        return backFromDeleteCommand;
    }

    /**
     * Returns an initiliazed instance of deleteForm component.
     * @return the initialized component instance
     */
    public Form getFormDelete() {
        if (deleteForm == null) {
	    deleteForm = new Form("Removing contacts from server");
            deleteForm.addCommand(getExitDeleteCommand());
            deleteForm.setCommandListener(this);
        }
        return deleteForm;
    }

    /**
     * Returns an initiliazed instance of firstTimeForm component.
     * @return the initialized component instance
     */
    public Form getFormFirstTime() {
        if (firstTimeForm == null) {
	    // Built empty; the startup thread appends the first-run notice text.
	    firstTimeForm = new Form("First time", new Item[] {
            });
            firstTimeForm.addCommand(getOkFirstTimeCommand());
            firstTimeForm.setCommandListener(this);
        }
        return firstTimeForm;
    }

    /**
     * Returns an initiliazed instance of okFirstTimeCommand component.
     * @return the initialized component instance
     */
    public Command getOkFirstTimeCommand() {
        if (okFirstTimeCommand == null) {
            okFirstTimeCommand = new Command("OK", Command.OK, 0);
        }
        return okFirstTimeCommand;
    }

    /**
     * Returns an initiliazed instance of exitResultsCommand component.
     * @return the initialized component instance
     */
    public Command getExitResultsCommand() {
        if (exitResultsCommand == null) {
            exitResultsCommand = new Command("Exit", Command.EXIT, 0);
        }		

        return exitResultsCommand;
    }

    /**
     * Returns an initiliazed instance of resultsForm component.
     * @return the initialized component instance
     */
    public Form getFormResults() {
	    if (resultsForm == null) {
		resultsForm = new Form("Results");
	        resultsForm.addCommand(getExitResultsCommand());
	        resultsForm.setCommandListener(this);
	    }
	    return resultsForm;
	}

    /**
     * Returns an initiliazed instance of emptyForm component.
     * @return the initialized component instance
     */
    public Form getFormEmpty() {
        if (emptyForm == null) {
	    // Startup placeholder: a spacer above a status item that the startup thread fills only
	    // when startup fails.
	    emptyForm = new Form("", new Item[] { getSpacer(), getEmptyStatusItem()});
        }
        return emptyForm;
    }

    /**
     * Returns an initiliazed instance of spacer component.
     * @return the initialized component instance
     */
    public Spacer getSpacer() {
        if (spacer == null) {
	    spacer = new Spacer(16, 1);
        }
        return spacer;
    }

    /**
     * Returns an initiliazed instance of emptyStatusItem component.
     * @return the initialized component instance
     */
    public StringItem getEmptyStatusItem() {
        if (emptyStatusItem == null) {
	    emptyStatusItem = new StringItem("", null);
        }
        return emptyStatusItem;
    }
    
    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }
    
    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // The current displayable is cleared before destroyApp and notifyDestroyed;
        // notifyDestroyed tells the platform the MIDlet has finished its own cleanup.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and starts or resumes the MIDlet.
     */
    public void startApp() {
        // The first call builds the UI through startMIDlet. After pauseApp sets the flag, later
        // calls go to resumeMIDlet, so the forms are not rebuilt. The flag is cleared in both
        // cases.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            startMIDlet ();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

    
    /**
     * Reports whether a login that can be parsed is stored. A missing record makes readRecord
     * throw and leaves stored null, and a record CredentialStore cannot parse also counts as no
     * login. A failure opening or closing the record cache returns false as well.
     */
    private static boolean hasStoredLogin() {
    	try {	
			RecordCache credentialsCache = 
				new RecordCache("login");
			String stored = null;
			try {
				stored = credentialsCache.readRecord();
			}
			catch(IOException e) {	
				//no login credentials have been saved yet
			}
			credentialsCache.close();

			if(stored==null || !CredentialStore.parseCredentials(stored))
				return false;
			else
				//login credentials are stored
				return true;
		} catch (IOException e1) {			
			return false;
		}    	
    }
    
    /**
     * Returns the marker from the lupd record, or null when the record is absent or the cache
     * cannot be opened or closed; the startup thread treats null as a first run.
     */
    private static String loadLastUpdate() {
		try {
			RecordCache lastUpdateCache = 
				new RecordCache("lupd");

			String lastUpdate = null;
			
			try {
				//throws if no sync has been stored yet
				lastUpdate = lastUpdateCache.readRecord();
			}
			catch(IOException e) {
			}
			lastUpdateCache.close();

			return lastUpdate;					
				
		} catch (IOException e) {
		}    	
		
		return null;
	}    

    /* Accessors for StartupTask */

    static String getLastUpdate(Kontacts kont) {
        // Both readers go to the record stores on every call instead of using in-memory state.
        return loadLastUpdate();
    }

    static boolean isLoggedIn(Kontacts kont) {
        return hasStoredLogin();
    }

    static LoginForm getLoginForm(Kontacts kont) {
        return kont.loginForm;
    }

    static void setReturnForm(Kontacts kont, Form form) {
        kont.returnForm = form;
    }
    
    /**
     * Posts the username and password to login.php and succeeds only on the exact reply LOGGED IN.
     * Returns false when no backend is reachable, on any other reply and on any exception.
     */
    public boolean login(Form nextForm, String username, String password){
        String targetUrl, serverResponse;
        HttpClient httpClient = null;
        String requestStr;

        if(resolveBackendUrl(nextForm)==null){
            return false;
        }
        targetUrl = backendUrl + "login.php";
        
        try {
            httpClient = new HttpClient(targetUrl);
            // The values are joined into the request body exactly as given.
            requestStr = "user=" + username +"&passwd=" + password;
            httpClient.write(requestStr);
            serverResponse = httpClient.read();//reads server's response
            if (serverResponse.compareTo("LOGGED IN") == 0) {
                //Login is successful, now credentials are saved locally.

                CredentialStore.setUser(username);
                CredentialStore.setPassword(password);
                Info.setLastUpdate("-1");
                
                try {
                	RecordCache credentialsCache = 
        				new RecordCache("login");
        			// Writing -1 to lupd makes the next sync treat the new account as never
        			// synced. A record store failure is ignored and login still counts as
        			// successful.
        			credentialsCache.replaceRecord(CredentialStore.getCredentials());
        			credentialsCache.close();

        			RecordCache lastUpdate = 
        				new RecordCache("lupd");
        			lastUpdate.replaceRecord("-1");
        			lastUpdate.close();
				} catch (IOException e) {
    			}
                
                
                // showAlert returns only after the user dismisses the alert, and it then switches
                // to nextForm.
                showAlert("User data changed","User data changed, "+
                		"so all contacts will be sent to the server. "+
                		"If you already changed data in the server, data "+
                		"from the phone will overwrite your changes.", nextForm);	

                return true;
            }
        }
        catch (Exception exc) {
            //any failure counts as an unsuccessful login
        }
        finally {
        	// The connection is closed whether the exchange succeeded, was rejected or threw.
        	if (httpClient != null) {
        		httpClient.close();
        	}
        }

        return false;
    }	

    /**
     * Same flow as login, against register.php and with the success reply REGISTERED; unlike
     * login, any other reply is appended to nextForm so the user sees the server's message.
     */
    public boolean register(Form nextForm, String username, String password){
        String targetUrl, serverResponse;
        HttpClient httpClient = null;
        String requestStr;

        if(resolveBackendUrl(nextForm)==null){
            return false;
        }
        
        targetUrl = backendUrl + "register.php";
        
        try {
            httpClient = new HttpClient(targetUrl);
            requestStr = "user=" + username +"&passwd=" + password;
            httpClient.write(requestStr);
            serverResponse = httpClient.read();//reads server's response
            if (serverResponse.compareTo("REGISTERED") == 0) {
                //Registration is successful, now credentials are saved locally.

                CredentialStore.setUser(username);
                CredentialStore.setPassword(password);
                Info.setLastUpdate("-1");
                try {
                	RecordCache credentialsCache = 
        				new RecordCache("login");
        			credentialsCache.replaceRecord(CredentialStore.getCredentials());
        			credentialsCache.close();

        			RecordCache lastUpdate = 
        				new RecordCache("lupd");
        			lastUpdate.replaceRecord("-1");
        			lastUpdate.close();
				} catch (IOException e) {
    			}
                
                
                showAlert("User data changed","User data changed, "+
                		"so all contacts will be sent to the server. "+
                		"If you already changed data in the server, data "+
                		"from the phone will overwrite your changes.", nextForm);	

                return true;
            }	
            else {
            	nextForm.append("Server response: "+serverResponse+"\n");
            }
        }
        catch (Exception exc) {
            //any failure counts as an unsuccessful registration
        }
        finally {
        	if (httpClient != null) {
        		httpClient.close();
        	}
        }

        return false;
	}

	/**
	 * Runs on a worker thread. It uploads every phone contact, parses the server's reply and
	 * writes the contacts the server lists for update or creation into the phone. It then stores
	 * the counts and shows either the create-or-remove choice or the results. Failures are
	 * reported on the backup form.
	 */
	static void runSync(Kontacts that) {
		// The commands are removed first so the user cannot start a second sync, exit or switch
		// user during the upload.
		that.getBackupForm().removeCommand(that.getSyncCommand());
		that.getBackupForm().removeCommand(that.getExitCommand());
		that.getBackupForm().removeCommand(that.getChangeUserCommand());
        // The form holds the blank, hint and warning items. Deleting index 1 removes the hint, the
        // warning then shifts to index 1, and the second delete removes it, leaving only the blank
        // item.
        that.getBackupForm().delete(1);
        that.getBackupForm().delete(1);
        
        try {
        	if(that.backupForm==null) {
        		return;
        	}
        	
        	that.getBackupForm().append("Getting ready to send contacts...\n");
            
            that.contactStore = new ContactStore();
            
            // A null URL means the connection test failed; the IOException thrown here reaches the
            // handler that appends the error and restores Exit.
            if(that.resolveBackendUrl(that.getBackupForm())==null) {
            	throw new IOException("Error while running HTTPS test\n");
            }

            SendContacts uploader = new SendContacts(that.backendUrl);
            
            //read contacts:
            that.contactStore.openReadList();
            // The field-support helper is built from the list that was just opened and attached to
            // the store before any record is read.
            that.fieldSupport = new PimFieldSupport(that.contactStore.contactList);
            that.contactStore.fieldMap = that.fieldSupport;

            int count;
            try {
            	count = that.contactStore.count();
				that.getBackupForm().append("Contact count: "+count+"\n");
                
				that.getBackupForm().append("Opening connection...\n");
				uploader.open();
                // The status lines, including the blank item, are cleared once the connection is
                // open, so the gauge starts on an empty form.
                that.getBackupForm().deleteAll();
				
				if(count>0) {
					Gauge gauge = new Gauge("Reading contact data..." +
							"("+count+")", false,count,0);
					that.getBackupForm().append(gauge);
					
					// Reads count records in order, serializes each one and passes it to the
					// uploader. The gauge advances one step per contact: with 40 contacts it reads
					// 40 after the last send.
					for(int i=0;i<count;++i) {
						uploader.sendNextContact(that.contactStore.readRecord().serialize());
						gauge.setValue(i+1);
					}
				}
				else {
					that.getBackupForm().append("Phone has no contacts..\n");
				}
				that.getBackupForm().append("Sending..\n");
            } finally {
            	uploader.close();
                
                that.contactStore.close();
            }

            if(uploader.getSuccess()) {

                String result = uploader.getResponse();
                
                // The reply is read in this order: one skipped token and the new last-update
                // marker. Then two numbers, then CREATED and a count, UPDATED and a count, and
                // DELETED with a count and that many contacts. Next come one skipped token and
                // TOCREATE with a count and its contacts, then another skipped token and TOUPDATE
                // with a count and its contacts. A missing tag throws a numbered Server response
                // error.
                PipeTokenizer tokenizer = new PipeTokenizer(result);
                
                tokenizer.nextToken();
                // The marker is saved before the rest of the reply is checked, so it is kept even
                // if a later tag is wrong; a failed save is ignored.
                String lastUpdateNew = tokenizer.nextToken();
                try {
                    RecordCache lastUpdate = 
                        new RecordCache("lupd");
                    lastUpdate.replaceRecord(lastUpdateNew);
                    lastUpdate.close();
                } catch(IOException e) {
                    //carry on without storing the new update time
                }
                
                String temp = tokenizer.nextToken();
                // A value that is not numeric throws NumberFormatException, which reaches the
                // generic error handler below.
                double clockTime = Double.parseDouble(temp);
                
                temp = tokenizer.nextToken();
                double timeBegin = Double.parseDouble(temp);
                
                int noRecordsCreated = 0;

                temp = tokenizer.nextToken();
                if(temp.compareTo("CREATED") != 0) throw new IOException("Server response error 1");
                temp = tokenizer.nextToken();
                noRecordsCreated = Integer.parseInt(temp);
                temp = tokenizer.nextToken();
                if(temp.compareTo("UPDATED") != 0) throw new IOException("Server response error 2");
                temp = tokenizer.nextToken();
                int noRecordsUpdated = Integer.parseInt(temp);

                if(tokenizer.nextToken().compareTo("DELETED") != 0) throw new IOException("Server response error 3");
                
                temp = tokenizer.nextToken();
                int noToRecreate = Integer.parseInt(temp);

                //contacts on the server that are missing from the phone
                that.serverContacts = new Contact2[noToRecreate];
                {
                    // Each contact is parsed by a fresh tokenizer that starts where the previous
                    // contact ended; parseFields returns the position after it, and setPos moves
                    // the main tokenizer past the whole block. With a count of 0 the array is
                    // empty and the position is unchanged.
                    int pos = tokenizer.getPos();
                    for(int i=0; i<noToRecreate; ++i) {
                        that.serverContacts[i] = new Contact2();
                        pos = that.serverContacts[i].parseFields(new PipeTokenizer(result, pos));
                    }
                    tokenizer.setPos(pos);
                }
                
                // Discards the token after the contact block before the TOCREATE tag is checked.
                tokenizer.nextToken();
                
                if(tokenizer.nextToken().compareTo("TOCREATE") != 0) 
                    throw new IOException("Server response error 4");
                
                int noToCreate = Integer.parseInt(tokenizer.nextToken());
                Contact2[] createList = new Contact2[noToCreate];
                
                {
                    int pos = tokenizer.getPos();
                    for(int i=0; i< noToCreate; ++i) {
                        createList[i] = new Contact2();
                        pos = createList[i].parseFields(new PipeTokenizer(result, pos));
                    }
                    tokenizer.setPos(pos);
                }
                
                tokenizer.nextToken();
                if(tokenizer.nextToken().compareTo("TOUPDATE") != 0) 
                    throw new IOException("Server response error 5");
                
                int noToUpdate = Integer.parseInt(tokenizer.nextToken());
                
                // The end position of this last block is not copied back to the tokenizer, because
                // nothing more is read from the reply.
                int pos = tokenizer.getPos();
                Contact2[] updateList = new Contact2[noToUpdate];
                
                for(int i=0; i<noToUpdate; ++i) {
                    updateList[i] = new Contact2();
                    pos = updateList[i].parseFields(new PipeTokenizer(result, pos));
                }
                
                int noRecordsUpdatedInPhone = 0;
                int noRecordsCreatedInPhone = 0;
                
                // The phone's contact list is opened for writing only when there is something to
                // update or create.
                if(createList.length>0 || updateList.length>0) {
                    int i = 0;
                    
                    ContactStore contactStore = new ContactStore();
                    
                    try {
                        
                        contactStore.close();

                        contactStore.openWriteList();

                        //now the records are updated
                        for(i = 0; i<updateList.length; ++i) {
                            contactStore.updateRecord(updateList[i]);
                        }
                        noRecordsUpdatedInPhone = i;
                        
                        //now the records are created
                        for(i = 0; i<createList.length; ++i) {
                            contactStore.addRecord(createList[i]);
                        }
                        noRecordsCreatedInPhone = i;

                        contactStore.close();
                    } catch(Exception e) {                    
                        contactStore.close();
                        that.showLimitedSupportWarning(that.getBackupForm());
                    }
                }
                
	            // Stored for switchDisplayable to show on the results form.
	            that.serverCreatedCount = noRecordsCreated;
				that.serverUpdatedCount = noRecordsUpdated;
				that.phoneCreatedCount = noRecordsCreatedInPhone;
				that.phoneUpdatedCount = noRecordsUpdatedInPhone;
				that.phoneToCreateCount = noToCreate;
				that.phoneToUpdateCount = noToUpdate;
                
                // When the server has contacts the phone lacks, the user goes to the
                // create-or-remove choice, and each of its handlers reaches the results form
                // afterwards.
                if(noToRecreate>0) {
                    that.getFormCreateOrDelete().append("Server has contacts not present in the phone (" + 
                            noToRecreate + "). "+
                            "That could have happened after deleting contacts from " +
                            "the phone or for other reasons. You can:\n");
                    that.getFormCreateOrDelete().append("-Create the contacts in the phone\n");
                    that.getFormCreateOrDelete().append("-Remove contacts from the server\n");
                    that.getFormCreateOrDelete().append("-Do nothing (" +
                            "this situation will repeat during next synchronization)\n");
                    that.switchDisplayable(null,that.getFormCreateOrDelete());
                }
                else {
					that.switchDisplayable(null,that.getFormResults());
                }
            }
            else {
                throw new IOException("Sending contacts failed: " + uploader.getResponse());
            }
        } catch(IOException e) {
            that.getBackupForm().append("\nError - 1(io): "+e.getMessage()+"\n");
            that.getBackupForm().addCommand(that.getExitCommand());
            that.getBackupForm().append("Press exit");
        } catch(Exception e) {
            that.getBackupForm().append("\nError - 2(std): "+e.getMessage()+"\n");
            that.getBackupForm().addCommand(that.getExitCommand());
            that.getBackupForm().append("Press exit");
        }
        
    }

	/**
	 * Runs on a worker thread. It sends the ids of the server-only contacts gathered by runSync to
	 * delete.php and reports the reply text on the delete form. Back is removed while the request
	 * runs and added again in the finally block.
	 */
	static void runDelete(Kontacts that){
		that.getFormDelete().removeCommand(that.getExitDeleteCommand());        
        that.getFormDelete().append("Removing contacts from server...\n");

        if(that.resolveBackendUrl(that.getFormDelete())==null){
        	that.getFormDelete().append("Error 0\n");
            return;
        }
        
        
        String targetUrl;
        targetUrl = that.backendUrl + "delete.php";
        try {
            // On success, the text after SUCCESSFUL| is shown as the server's report.
            String serverResponse = postContactIds(targetUrl, that.serverContacts);
        	that.getFormDelete().append("Successfully removed contacts from server: " +
        			serverResponse + "\n");
        }
        catch(Exception e) {
        	that.getFormDelete().append("Error: " + e.getMessage() + "\n");
        }
        finally {			
        	that.getFormDelete().addCommand(that.getExitDeleteCommand());        
        	that.getFormDelete().append("Press back");
        }
	}
	
	/**
	 * Runs on a worker thread. It opens the phone's contact list write-only, adds each server-only
	 * contact from runSync, and counts how many were added before any failure.
	 */
	static void runRecover(Kontacts that){
		that.getFormRecover().removeCommand(that.getExitRecoverCommand());

        that.getFormRecover().append("Recovering deleted contacts..\n");
		
		
        try{
        	int i=0;
        	that.phoneCreatedCount = 0;
        	// Both counters are reset here, so the results form reflects this recovery instead of
        	// the sync's creations.
        	that.phoneToCreateCount = that.serverContacts.length;
        	if(that.serverContacts!=null){
	        	ContactStore contStore = new ContactStore();
	        	contStore.close();
	        	// The list is opened directly through the PIM API in write-only mode and assigned
	        	// to the store, which then adds records to it.
	        	contStore.contactList =
	        		(ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST,PIM.WRITE_ONLY);
	        	// A failure stops the loop at the failing index, so i holds the number of contacts
	        	// added. A failure on the third of five leaves i at 2, which becomes
	        	// phoneCreatedCount.
	        	try{
		        	for(i=0;i<that.serverContacts.length;++i){		        		
		        		contStore.addRecord(that.serverContacts[i]);
		        	}
	        	}catch(Exception e){
	        		that.getFormRecover().append("ERROR: "+e.toString());
	        	}
	        	contStore.close();
	        	that.phoneCreatedCount = i;
        	}
        	that.getFormRecover().append("Recovered deleted contacts: " + i + "\n");
        }
        catch(Exception e) {
        	// Failures opening the list land here; the message is reported when there is one, and
        	// the limited-support alert is shown.
        	that.getFormRecover().append("Error while recovering" + 
        			(e.getMessage()!=null?(": " + e.getMessage()):"") + "\n");       	
        	that.showLimitedSupportWarning(that.getFormRecover());
        }
        finally {			
        	that.getFormRecover().addCommand(that.getExitRecoverCommand());        
        	that.getFormRecover().append("Press back");
        }
	}
	
    /**
     * Sends data= followed by the credential header prefix, then id|recordId|groupId| for each
     * contact and finally end|, all in one request. The reply must contain a pipe with SUCCESSFUL
     * before it, and the text after the first pipe is returned: SUCCESSFUL|3 gives 3. A reply
     * without a pipe throws Error 1 with that reply, and any other status throws Error 2.
     */
    private static String postContactIds(String targetUrl, Contact2[] serverContacts) 
        throws IOException{
        HttpClient client = null;
        String result = null;
        
        try {
            client = new HttpClient(targetUrl);
            client.write("data=");
            client.write(CredentialStore.getHeaderPrefix());

            for(int i=0; i<serverContacts.length; ++i) {	                
                client.write("id|"+serverContacts[i].recordId
                        +"|"+serverContacts[i].groupId+"|");

            }
            client.write("end|");

            result = client.read();

            int pos = result.indexOf('|');
            if(pos==-1)
                throw new IOException("Error 1: " + result);
            String status = result.substring(0,pos);
            if(status.compareTo("SUCCESSFUL")!=0)
                throw new IOException("Error 2");
            
            result = result.substring(pos+1,result.length());
            
        } finally {
            if (client != null) {
                client.close();
            }
        }
        
        return result;
	}
	
	/**
	 * Shown when writing to the phone's contact list fails; blocks until dismissed, then shows
	 * form.
	 */
	private void showLimitedSupportWarning(Form form){		
		showAlert("Limited support","Unable to write contacts data to phone, "+
				"program can only read data (send changes from the phone "+
				"to the server, but not vice versa)",form);
	}
	
	/**
	 * Writes the base URL to the url record, and a failure only shows an alert. Returns null in
	 * every case, and resolveBackendUrl ignores the result.
	 */
	private String saveBackendUrl(String backUrl, Form form) {
        try {
            RecordCache backendUrlCache = 
                new RecordCache("url");
            backendUrlCache.replaceRecord(backUrl);
            backendUrlCache.close();
        }
        catch(Exception exc2) {
            showAlert("Error","Error while saving configuration to the phone, "+
                    "the HTTPS test will be run every time the program is run.", form);
        }
        
        return null;
	}
	
	/**
	 * Posts test=test and returns true only for the exact reply OK; an empty URL, any other reply
	 * or any exception gives false.
	 */
	private static boolean testConnection(String url){
        HttpClient client = null;
        String serverResponse = null;
        boolean ret = false;
        
        if(url.compareTo("")==0)
        	return false;
        
        try {
        	client = new HttpClient(url);
            client.write("test=test");
            //reads server's response
            serverResponse = client.read();
        	
            if(serverResponse.compareTo("OK")==0) {
            	ret = true;                	
            }
        }
        catch (Exception exc) {
        	//the backend is not reachable
        }
        finally {
        	if (client != null) {
        		client.close();
        	}
        }
        
        return ret;
	}
	
    /**
     * Returns the cached base URL, or runs the connection test against the backend's test script
     * and caches the base on success. backendUrl is assigned only here, so the test repeats on
     * each call until it first succeeds and then does not run again while the MIDlet runs. On
     * failure, Connection error is appended to form and null is returned, which every caller
     * treats as fatal.
     */
    private String resolveBackendUrl(Form form){
        if(backendUrl!=null)
        	return backendUrl;
        
        if(testConnection("https://sync.example/kontacts/php/backend/test.php")) {
        	saveBackendUrl("https://sync.example/kontacts/php/backend/",form);
        	backendUrl = "https://sync.example/kontacts/php/backend/";
        	return "https://sync.example/kontacts/php/backend/";
        }
        
        form.append("Connection error");
        return null;
    }	

	/**
	 * Shows a warning alert with no timeout, blocks the calling thread until the alert's listener
	 * sees the dismiss command, and then switches to next. runSync and runRecover call it from
	 * worker threads; blocking the thread that delivers command events would keep the dismiss from
	 * arriving.
	 */
	public void showAlert(String title, String text, Displayable next) {
		// The holder object lets the anonymous listener, which can capture only final locals, flip
		// the flag.
		final Bool bool = new Bool();
		Alert alert = new Alert(title,text, null, AlertType.WARNING);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(new CommandListener () { 
        	public void commandAction (Command command, 
        			Displayable displayed) { 
        		if (command == Alert.DISMISS_COMMAND) { 
        			bool.setVal(true);
        		} 
        	} 
		} ); 
		bool.val = false;
		getDisplay().setCurrent(alert, next);
		//block until the alert is dismissed
		while(!bool.val){
			try{
				this.wait(200);
			}catch(Exception e){					
			}
		}
		// Switching explicitly also rebuilds the results text when next is the results form.
		switchDisplayable(null, next);
	}
	
}
