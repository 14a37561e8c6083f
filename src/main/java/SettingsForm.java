/*
 * Edits and saves the app settings: start screen mode, content layout, language and HTTP proxy.
 * The constructor loads flag and header images and fills four popup groups from the midlet's
 * current values. itemStateChanged adds or removes the proxy host and port fields as the proxy
 * choice changes. Save writes one '|'-separated UTF record into a freshly recreated settings
 * store, then shows a two-second success alert before the main screen; Back leaves without saving.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * This is the form to display application settings.
 ** 1) Main screen mode.
 ** 2) Content display mode.
 ** 3) Display language.
 ** 4) HTTP proxy settings.
 *
 */
public final class SettingsForm extends Form implements CommandListener,ItemStateListener {
    private Command backCommand,saveCommand;
    private ChoiceGroup modeGroup,styleGroup,languageGroup,proxyGroup;
    private MStock midlet;
    private String languageName = null;
    private String styleValue=null;
    private String modeValue =null;    
    private TextField hostField,portField;
    /**
     * hostIndex and portIndex are the proxy fields' positions on the form, and 0 means the fields
     * are not shown. Index 0 always holds the header image, so an appended field never gets 0.
     */
    private int hostIndex =0;
    private int portIndex=0;
    private String host = null;
    private String port = null;
    /**
     * proxyEnabled, host and port are set on save and written to the record.
     */
    private boolean proxyEnabled = false;
 
    /**
     * Every group reflects the midlet's current settings, so the form shows the state in effect
     * when it was built.
     */
    public SettingsForm(MStock mid){
        super(mid.settingsMenuTitle);
        midlet =  mid;
	    // If any image fails to load, the rest are skipped and only a console message is printed.
	    try {
            midlet.englishFlagImage = Image.createImage("/ying.gif");
            midlet.germanFlagImage = Image.createImage("/deguo.gif");
            midlet.italianFlagImage = Image.createImage("/ydl.gif");
            midlet.frenchFlagImage = Image.createImage("/faguo.gif");
            midlet.spanishFlagImage = Image.createImage("/xiby.gif");
            midlet.settingsImage = Image.createImage("/settings.png");
        }

        catch (Exception e){
            System.out.println("Ouch.., ErrorForm Create Image Error...");
        }
        saveCommand = new Command(midlet.saveLabel, Command.SCREEN, 2);
        backCommand = new Command(midlet.backLabel, Command.BACK, 1);

        // Entry 0 is the default screen and entry 1 the portfolio categories, matching how Save
        // maps the index.
        modeGroup   = new ChoiceGroup(midlet.mainScreenPrompt, Choice.POPUP);
        modeGroup.append(midlet.defaultScreenLabel, null);
	modeGroup.append(midlet.portfolioCategoryTitle, null);
        if (midlet.defaultScreenMode)
            modeGroup.setSelectedIndex(0,true);
        else
            modeGroup.setSelectedIndex(1,true);

        styleGroup = new ChoiceGroup(midlet.contentDisplayLabel, Choice.POPUP);
        styleGroup.append(midlet.oneLineLabel, null);
        styleGroup.append(midlet.twoLinesLabel, null);
        if (midlet.oneLineMode)
            styleGroup.setSelectedIndex(0,true);
        else
            styleGroup.setSelectedIndex(1,true);  
        
        languageGroup = new ChoiceGroup(midlet.languageSettingLabel,Choice.POPUP);
        languageGroup.append(midlet.englishLabel ,midlet.englishFlagImage);
        languageGroup.append(midlet.germanLabel ,midlet.germanFlagImage);
        languageGroup.append(midlet.italianLabel ,midlet.italianFlagImage);
        languageGroup.append(midlet.frenchLabel,midlet.frenchFlagImage);
        languageGroup.append(midlet.spanishLabel ,midlet.spanishFlagImage);
        // A language name that matches none of the labels leaves the group on its default
        // selection.
        if (!(midlet.languageName==null)){
            if (midlet.languageName.equals(midlet.englishLabel))
                languageGroup.setSelectedIndex(0,true);
            if (midlet.languageName.equals(midlet.germanLabel))
                languageGroup.setSelectedIndex(1,true);
            if (midlet.languageName.equals(midlet.italianLabel))
                languageGroup.setSelectedIndex(2,true);
            if (midlet.languageName.equals(midlet.frenchLabel))
                languageGroup.setSelectedIndex(3,true);
            if (midlet.languageName.equals(midlet.spanishLabel))
                languageGroup.setSelectedIndex(4,true);
        }
 
        proxyGroup = new ChoiceGroup(midlet.proxySettingLabel, Choice.POPUP);
        proxyGroup.append(midlet.noProxyLabel, null);    

        proxyGroup.append(midlet.useProxyLabel, null);
         //判断是第一次设置还是曾设置过
        if (midlet.proxyHost==null && midlet.proxyPort==null){
            // With no saved proxy, the host starts empty and the port starts as 8080.
            hostField = new TextField(midlet.proxyHostLabel,"",20,TextField.ANY);
            portField = new TextField(midlet.proxyPortLabel,"8080",8,TextField.ANY);

        }
        else
        {
            hostField = new TextField(midlet.proxyHostLabel,midlet.proxyHost,20,TextField.ANY);
            portField = new TextField(midlet.proxyPortLabel,midlet.proxyPort,8,TextField.ANY);
        }
        this.addCommand(saveCommand);

        this.addCommand(backCommand);
        this.append(new ImageItem(null, midlet.settingsImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));//
        this.append(modeGroup);
        this.append(styleGroup);        
        this.append(languageGroup);
       
        this.append(proxyGroup);

       //添加代理设置
        if (midlet.proxyEnabled) {
            // The proxy fields are on the form only when a proxy is enabled; otherwise
            // itemStateChanged adds them later.
            proxyGroup.setSelectedIndex(1,true);
            hostIndex=this.append(hostField);
            portIndex=this.append(portField);
        }
        this.setCommandListener(this);
        this.setItemStateListener(this);

    }//构造方法SettingsForm

    
    /** Open the specified record store. Returns null if an error occurs. */
    private RecordStore openStore(String storename){
        // Passing true creates the store if it is missing.
        try {
               return RecordStore.openRecordStore(storename, true);
        }
        catch (Exception e) {
             midlet.errorScreen.errorType=0;
             midlet.errorScreen.showMessage(midlet.localStorageErrorMsg);//数据写入错误
             return null;
        }
    }

    
    /**
     * Only changes to the proxy group matter; the fields are appended only when hostIndex shows
     * they are absent.
     */
    public final void itemStateChanged(Item item){
        
        // ItemStateListener method
        if (item == proxyGroup){
            //如果选择使用代理
            if (proxyGroup.isSelected(1) && hostIndex==0){
                 // append returns the new item's index, which is kept for later removal.
                 hostIndex=this.append(hostField);
                 portIndex=this.append(portField);
        }// end if   
        else {
               // The port field is removed before the host field, because deleting the host first
               // would shift the port field down one place and portIndex would point past it.
               if (!proxyGroup.isSelected(1) && hostIndex >0){
                  // 删除代理设置区域
                  this.delete(portIndex);
                  this.delete(hostIndex);
                     hostIndex =0;
                  portIndex=0;
               }
        }
            
        }
        
    }// itemStateChanged
    
    //save
    public final void commandAction(Command c, Displayable d)
    {
        if (c == saveCommand){
             // The language is saved as the selected label string, and the constructor matches it
             // against the labels in the same way.
             int number = languageGroup.getSelectedIndex();
             languageName = languageGroup.getString(number);
             int modenumber= modeGroup.getSelectedIndex();
             // Mode index 0 is saved as "default" and any other index as "portfolios"; style index
             // 0 is "one" and any other is "two".
             if (modenumber == 0)
                    modeValue="default";
             else
                    modeValue="portfolios";
             int stylenumber= styleGroup.getSelectedIndex();
             if (stylenumber==0)
                    styleValue="one";
             else
                    styleValue="two";
             int groupnumber = proxyGroup.getSelectedIndex();
             String proxyChoice = proxyGroup.getString(groupnumber);
             // Choosing no proxy saves empty host and port strings; otherwise the text fields'
             // current contents are saved as entered.
             if (proxyChoice==midlet.noProxyLabel){
                 proxyEnabled=false;
                 host="";
                 port="";
             }
             else {
                 proxyEnabled=true;
                 host=hostField.getString();
                 port=portField.getString();
             }
 
            //重新写入磁盘
            midlet.deleteStore(midlet.settingsStoreName);
            // The store is deleted and recreated, so it holds only the record written below. If
            // openStore returns null, addRecord throws and the catch reports it.
            midlet.settingsStore = openStore(midlet.settingsStoreName);
            try {
                   ByteArrayOutputStream baos = new ByteArrayOutputStream();
                   DataOutputStream dos = new DataOutputStream(baos);
                   String proxyValue = null;
                   if (proxyEnabled)
                       proxyValue="true";
                   else
                       proxyValue="flase";
                   // The fields go in the order mode, style, language, proxy flag, host, port. For
                   // example, default mode, two lines and no proxy give "default|two|", the
                   // language label, "|", the flag, then "||" for the empty host and port.
                   String temp=new StringBuffer().append(modeValue).append('|').append(styleValue).append('|').append(languageName).append('|').append(proxyValue).append('|').append(host).append('|').append(port).toString();

                   // writeUTF adds a two-byte length before the modified UTF-8 text.
                   dos.writeUTF(temp);
                   dos.flush();      
                   byte[] recordBytes = baos.toByteArray();
                   midlet.settingsStore.addRecord(recordBytes, 0,recordBytes.length);   // 写入磁盘
                   baos.reset();
                   baos.close();
                   dos.close();
                 
                }
                catch (Exception ex) {
                    // The store is closed only if it opened, and the early return skips the
                    // success alert.
                    midlet.errorScreen.errorType=0;
                    midlet.errorScreen.showMessage(midlet.localStorageErrorMsg);//数据写入错误
                    // a store that did open is closed; no success alert follows the error
                    if (midlet.settingsStore != null)
                        closeStore(midlet.settingsStore);
                    return;
                }           
            closeStore(midlet.settingsStore);
                // The alert stays for 2000 ms and then the main screen is shown.
                Alert alert = new Alert(midlet.successMsg, midlet.settingsChangedMsg, null, AlertType.INFO);
                alert.setTimeout(2000);
                midlet.display.setCurrent(alert,midlet.mainScreen);
 
        }  
        else {  
             // Any other command is Back, which leaves without writing anything.
             midlet.display.setCurrent(midlet.mainScreen);
        }
    } //commandAction
	
    /** Close the record store if it is open. */
    private void closeStore(RecordStore recordStore) {
            // Errors while closing are reported as storage errors and are not rethrown.
            try {
                    recordStore.closeRecordStore();
            }
            catch (Exception ex) {
                    midlet.errorScreen.errorType=0;
                    midlet.errorScreen.showMessage(midlet.localStorageErrorMsg);;//数据写入错误
            }
    }
} // Settings
