/*
 * Registration screen. On construction it opens the record store named by regUidKey, creating it
 * if needed, and reads the user id saved there. If there is no saved id, it generates a 9-digit
 * and 4-digit id and saves it. It then closes the store and shows the id as uneditable text above
 * a key input field. On OK, the id and the key must both be 14 characters long, and five fixed
 * positions of the key must hold the letter paired with the digit at the same position of the id.
 * On success the use-time store is reset to a counter of 1000 and the watchlist command is removed
 * from the main screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class RegistrationForm extends Form implements CommandListener{
	private MStock owner;
	private Command backCommand;
	private TextField codeField;
	private TextField inputField;
	private Command okCommand;
	private String code="NA";
	private byte recordData[];
	
	public RegistrationForm(MStock o) {
		super(o.registerLabel);
		owner=o;
		backCommand=new Command(owner.backLabel,Command.BACK,1);
		okCommand=new Command(owner.registerLabel,Command.OK,2);
		
		// If openStore returned null, getNumRecords throws inside the try. The count then stays 0,
		// so a new id is generated.
		int cacheCount=0;
		//open or create a record store
		owner.cacheStore=openStore(owner.regUidKey);
		try{
			cacheCount=owner.cacheStore.getNumRecords();
		}catch(Exception ex){
			System.out.println(ex.toString());
		}
		//a uid wasn't found, so create one
		if(cacheCount<1){
			long l1=0;
			long l2=0;
			// The loop repeats until the value has exactly 9 digits. For example, 12345678 has
			// only 8 digits and is drawn again. nextInt()%1000000000L lies strictly between
			// -999999999 and 999999999, so its absolute value has at most 9 digits.
			while(Long.toString(l1).length()!=9){
				Random r=new Random(System.currentTimeMillis());
				long l=Math.abs(r.nextInt()%1000000000L);
				l1=l;
			}
			// The seed is offset by 12345 so it differs from the first loop's seed taken at the
			// same moment. The joined code is 9+1+4 = 14 characters, which is the length
			// commandAction requires.
			while(Long.toString(l2).length()!=4){
				Random r=new Random(System.currentTimeMillis()+12345L);
				long l=Math.abs(r.nextInt()%10000L);
				l2=l;
			}
			code=Long.toString(l1)+"-"+Long.toString(l2);
			saveUid(code);
		}
		//a uid has already been generated and saved
		else{
			// The saved id takes 16 bytes (2-byte length plus 14 characters), so it fits in 30. A
			// larger record makes getRecord throw, and the code then stays "NA".
			recordData=new byte[30];
			code=readStoredCode();
		}
		try{
			owner.cacheStore.closeRecordStore();
		}catch(Exception ex){
		}
		
		codeField=new TextField(owner.userIdLabel,code,20,TextField.UNEDITABLE);
		inputField=new TextField(owner.regKeyLabel,null,20,TextField.ANY);
		
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.append(codeField);
		this.append(inputField);
		this.setCommandListener(this);
	}
	private final String readStoredCode(){
		
		String uid="NA";
		try{
			// The stream reads recordData directly, so the bytes getRecord copies in afterwards
			// are what readUTF sees.
			ByteArrayInputStream bais=new ByteArrayInputStream(recordData);
			DataInputStream dis=new DataInputStream(bais);
			
			owner.cacheStore.getRecord(1,recordData,0);
			uid=dis.readUTF();
			
			bais.close();
			dis.close();
		}catch(Exception ex){
			System.out.println(ex.toString());
		}
		return uid;
	}
	/**
	 * Returns false only when user1 is a digit 0 to 9 and user is not the letter paired with that
	 * digit. Any other user1 returns true.
	 */
	private static final boolean matchesCheckDigit(String user1,String user) {
		
		if(user1.equals("0")){
			if(!user.equals("D"))
				return false;
		}else if(user1.equals("1")){
			if(!user.equals("F"))
				return false;
		}else if(user1.equals("2")){
			if(!user.equals("H"))
				return false;
		}else if(user1.equals("3")){
			if(!user.equals("K"))
				return false;
		}else if(user1.equals("4")){
			if(!user.equals("P"))
				return false;
		}else if(user1.equals("5")){
			if(!user.equals("Q"))
				return false;
		}else if(user1.equals("6")){
			if(!user.equals("T"))
				return false;
		}else if(user1.equals("7")){
			if(!user.equals("W"))
				return false;
		}else if(user1.equals("8")){
			if(!user.equals("Z"))
				return false;
		}else if(user1.equals("9")){
			if(!user.equals("L"))
				return false;
		}
		return true;
	}
	/**
	 * The second argument creates the store if it does not exist. Any failure returns null.
	 */
	private static RecordStore openStore(String s) {
		RecordStore r=null;
		try{
			r=RecordStore.openRecordStore(s,true);
		}catch(Exception ex){
		}
		return r;
	}
	public void commandAction(Command c,Displayable d) {
		if(c==okCommand){
			boolean validCode=true;
			// A stored code of "NA" always fails here.
			if(code.length()!=14||inputField.getString().length()!=14){
				validCode=false;
			}
			if(validCode){
				String userCode=code;
				String userInput=inputField.getString();
				// The positions 1, 3, 4, 8 and 12 all hold digits of the id, skipping the hyphen
				// at index 9. For example, with "123456789-0123" they read 2, 4, 5, 9 and 2. The
				// other characters of the key are not checked.
				String code1=userCode.substring(1,2);
				String code2=userCode.substring(3,4);
				String code3=userCode.substring(4,5);
				String code4=userCode.substring(8,9);
				String code5=userCode.substring(12,13);
				String user1=userInput.substring(1,2);
				String user2=userInput.substring(3,4);
				String user3=userInput.substring(4,5);
				String user4=userInput.substring(8,9);
				String user5=userInput.substring(12,13);
				boolean is1=matchesCheckDigit(code1,user1);
				boolean is2=matchesCheckDigit(code2,user2);
				boolean is3=matchesCheckDigit(code3,user3);
				boolean is4=matchesCheckDigit(code4,user4);
				boolean is5=matchesCheckDigit(code5,user5);
				if(is1&&is2&&is3&&is4&&is5){
					recordData=new byte[30];
					int nFreeServings=0;
					try{
						// Deleting first, and ignoring a failure such as a missing store, means
						// the counter is written into an empty store.
						RecordStore.deleteRecordStore(owner.useTimeStoreName);
					}catch(Exception ex){
					}
					owner.counterStore=openStore(owner.useTimeStoreName);
					String count=Integer.toString(1000);
					owner.saveCounter(count);

					Alert m=new Alert(owner.successMsg,owner.thanksMsg,null,AlertType.INFO);
					m.setTimeout(2000);
					owner.mainScreen.removeCommand(owner.mainScreen.watchlistCommand);
					// The alert stays for 2000 ms, then the main screen is shown.
					owner.display.setCurrent(m,owner.mainScreen);
				}else{
					Alert m=new Alert(owner.failText,owner.invalidCodeMsg,null,AlertType.INFO);
					m.setTimeout(2000);
					owner.display.setCurrent(m,this);
				}
			}else{
				Alert m=new Alert(owner.failText,owner.invalidCodeMsg,null,AlertType.INFO);
				m.setTimeout(2000);
				owner.display.setCurrent(m,this);
			}
		}else if(c==backCommand){
			owner.display.setCurrent(owner.mainScreen);
		}
	}
	private final void saveUid(String uid){

		try{
			ByteArrayOutputStream storedUid=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(storedUid);

			// writeUTF prefixes a 2-byte length, which readStoredCode's readUTF depends on.
			data.writeUTF(uid);

			data.flush();
			byte[] dataBytes=storedUid.toByteArray();
			owner.cacheStore.addRecord(dataBytes,0,dataBytes.length);
			
			storedUid.close();
			data.close();
		}catch(Exception ex){
			System.out.println(ex.toString());
		}
	}
}
