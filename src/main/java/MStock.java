/*
 * Runs a stock-quote MIDlet: the constructor reads the saved settings record, the version record
 * and a launch counter from RMS record stores, picks the interface labels for the stored language,
 * and builds the main quote screen. startApp then uses the launch count to open the normal start
 * screen, or an activation form once the count reaches 30. The settings store is opened in the
 * constructor and closed only in loadImages, which every startApp path calls. Static helpers group
 * digits with commas, strip commas before handing numbers to Decimal, and remove angle-bracket
 * tags from text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Holds the shared state that every screen receives through its constructor, which is the labels,
 * images, settings flags, record stores and the other screens.
 */
public class MStock extends MIDlet {

    private ActivationForm expiredScreen;
    protected RegistrationForm registrationScreen;
    public RecordStore cacheStore;

    public String regUidKey = "MFRegUid"; //it deals with registration
    String userIdLabel = "User id:";
    String regKeyLabel = "Reg-key:";
    String failText = "Fail";
    String invalidCodeMsg = "The registration code is invalid";
    String thanksMsg = "Thanks for your registration.";

    private String counterText = null;
    /**
     * Launch count read from the counter store and raised by one on each construction, so the
     * first launch sees 1. The value 30 or more sends startApp to the activation form.
     */
    private int launchCount = 0;
    /**
     * Fixed 30-byte buffer that the counter record is copied into. A record that does not fit
     * makes getRecord throw.
     */
    private byte[] readBytes;
    public RecordStore counterStore;
    /**
     * Name of the counter store. It is deleted and recreated on every counted launch, so it holds
     * one record.
     */
    public String useTimeStoreName = "UseTime";

    protected Display display;

    Alert alert;
    public RecordStore settingsStore;
    public String settingsStoreName = "MF30Settings";
    public RecordStore versionStore;
    public String versionStoreName = "MFVersionControl";
    /**
     * Keeps "0" when the version store has no records.
     */
    public String versionValue = "0";
    protected QuoteForm mainScreen;
    protected QuoteForm2 quoteScreen;
    protected ResultForm headlineScreen;
    protected AboutForm aboutScreen;
    protected ErrorForm errorScreen;
    protected CategoryForm portfolioScreen;
    protected FeedListForm rssScreen;
    protected DetailForm detailScreen;
    protected SavedQuotesList savedQuotesScreen;
    protected ChartCanvas chartScreen;
    protected ChartCanvas2 savedChartScreen;
    protected ChartListForm chartListScreen;
    protected SettingsForm settingsScreen;
    protected QuoteDetail quoteDetailScreen;
    protected PortfolioForm2 holdingsScreen;
    protected PortfolioForm summaryScreen;
    protected String languageName = null;
    /**
     * Exchange code, and "NA" maps to the ASE/NASDAQ/NYSE name in exchangeName.
     */
    protected String defaultExchange = "NA";
    protected String proxyHost = null;
    protected String proxyPort = null;
    /**
     * Set only when the stored proxy field is exactly "true".
     */
    protected boolean proxyEnabled = false;

    /**
     * Of these image fields, this class assigns only topImage in the constructor and four others
     * in loadImages. Any image that fails to load stays null.
     */
    public Image topImage = null;
    public Image categoryImage = null;
    public Image watchImage = null;
    public Image businessImage = null;
    public Image waitImage = null;
    public Image stopImage = null;
    public Image chartListImage = null;
    public Image savedListImage = null;
    public Image englishFlagImage = null;
    public Image germanFlagImage = null;
    public Image italianFlagImage = null;
    public Image frenchFlagImage = null;
    public Image spanishFlagImage = null;
    public Image settingsImage = null;
    public Image articleImage = null;
    public Image upImage = null;
    public Image downImage = null;
    public Image lastTradeImage = null;
    public Image tradeTimeImage = null;
    public Image noChangeImage = null;
    public Image prevCloseImage = null;
    public Image openImage = null;
    public Image bidImage = null;
    public Image askImage = null;
    public Image targetEstImage = null;
    public Image dayRangeImage = null;
    public Image weekRangeImage = null;
    public Image volumeImage = null;
    public Image avgVolumeImage = null;
	public Image marketCapImage = null;
	public Image peImage = null;
	public Image epsImage = null;
	public Image dividendImage = null;
    public Image rssTitleImage = null;
    public Image marketValueImage = null;
    public Image exchangeImage = null;
  
    /**
     * English defaults. The language blocks in the constructor overwrite only some of these, and
     * all others keep their English text.
     */
    String backLabel = "Back";
    String addLabel = "Add";
    String editLabel = "Edit";
    String deleteLabel = "Delete";
    String quoteLabel = "Quote";
    String aboutLabel = "About";

	String exitLabel = "Exit";
    String saveLabel = "Save";
    String enterSymbolPrompt = "Enter symbol:";
    String savedQuoteTitle = "Saved Quote";
    String portfoliosTitle = "My Portfolios";
    String registerLabel = "Register";
    String savedQuotesListTitle = "Saved Quotes List";

    String deleteAllLabel = "Delete all";
    String successMsg = "Success!";
    String savedItemMsg = "The selected item is saved into local store.";
     String searchingChartMsg = "Searching chart...";
    String allDeletedMsg = "All saved items is deleted.";
    String savedChartTitle = "Saved Chart";
    String savedChartListTitle = "Saved Chart List";
    String proxyHostLabel = "Proxy host";
    String proxyPortLabel = "Proxy port";
    String settingsTitle = "Settings";
    String noItemSavedMsg = "No Item Saved";
    String aboutTitle = "About";
    String noItemsMsg = "No items exist!";
    String enterSymbolTitle = "Enter Symbol";
    String startSearchMsg = "Start Searching...";
    String invalidSymbolMsg = "Input symbol is invalid!";
    String connectFailMsg = "\n Fail to get connected with server";
    String readingInfoMsg = "Reading Finance Info...";
    String quoteDetailTitle = "Quote Detail";
    String quoteChartTitle = "Quote Chart";
    String downloadingChartMsg = "Downloading chart...";
    String warningTitle = "Warning";
    String settingsMenuTitle = "Settings";
    String languageSettingLabel = "Language Setting:";
    String proxySettingLabel = "Proxy Setting:";
    String noProxyLabel = "No proxy";
    String useProxyLabel = "Use proxy";


    String tradeTimeLabel = "Trade Time: ";
    String changeLabel = "Change:";
    String changeValueLabel = "Change: ";
    String prevCloseLabel = "Prev Close: ";
    String openPriceLabel = "Open: ";
    String bidLabel = "Bid: ";
    String askLabel = "Ask: ";
    String targetEstLabel = "1y Target Est: ";
    String dayRangeLabel = "Day's Range: ";
    String weekRangeLabel = "52wk Range: ";
    String volumeLabel = "Volume: ";
    String avgVolumeLabel = "Avg Vol (3m): ";
    String marketCapLabel = "Market Cap: ";
    String peLabel = "P/E (ttm): ";
    String epsLabel = "EPS (ttm): ";
    String dividendLabel = "Div & Yield: ";
    String ytdReturnLabel = "YTD Return*:";
    String netAssetsLabel = "Net Assets*:";
    String yieldLabel = "Yield*:";
   
    String englishLabel = "English";
    String germanLabel = "German";
    String italianLabel = "Italian";
    String frenchLabel = "French";
    String spanishLabel = "Spanish";

    String fiveDayChartLabel = "5 Days Chart";
    String dailyChartLabel = "Daily Chart";
    String yearChartLabel = "1 Year Chart";
    String localStorageErrorMsg = "Local storage error";
    String interruptedMsg = "The operation breaks up with an unexpected interruption.";
    String portfolioCategoryTitle = "Portfolio Category";
    String portfolioListTitle = "Portfolio List";
    String addSymbolLabel = "Add Symbol";
    String addCategoryLabel = "Add Category";
    String editCategoryLabel = "Edit Category";

    String updateLabel = "Update";
    String updateAllLabel = "Update All";
    String quoteDetailAltTitle = "Quote Detail";

    String enterCategoryPrompt = "Enter Category:";
    String errorTitle = "Error";
    String categoryExistsMsg = "The category is already exist!";
    String headlinesTitle = "Headlines";

     String rssParserErrorMsg = "Fail to open RSS parser.";
     String noHeadlinesMsg = "No headlines are available now.";
     String buildingListMsg = "Building info list...";
     String readLabel = "Read";
     String contentDisplayLabel = "Content Display:";
     String oneLineLabel = "In one line";
     String twoLinesLabel = "In two lines";
     /**
      * Set from the second settings field, where "one" makes it true and any other value leaves it
      * false.
      */
     public boolean oneLineMode = false;
     /**
      * Set from the first settings field. When it is false, startApp opens the portfolio category
      * list in place of the quote screen.
      */
     public boolean defaultScreenMode = true;
     /**
      * Raw text of the second and first settings fields, kept as read.
      */
     private String lineModeSetting = null;
     private String mainScreenSetting = null;
     String settingsChangedMsg = "Your settings are successfully changed,please restart MobFinance to make it into effect.";
     String selectExchangeLabel = "Select Exchange:";
     String noMarketMsg = "You have not selected a market.";

     String torontoExchangeName = "Toronto Stock Exchange";
     String tsxVentureExchangeName = "TSX Venture Exchange";
     String nasdaqExchangeName = "ASE/NASDAQ/NYSE";
     String londonExchangeName = "London Stock Exchange";
     String hongKongExchangeName = "Hong Kong Stock Exchange";
     String financeHeadlineTitle = "Finance Headline";
     String newsBriefingTitle = "News Briefing";

     String downloadPhotoLabel = "Download photo";
     String readingNewsMsg = "Reading Finance News...";
     String profitTrackerTitle = "Profit Tracker";
     String purchasedPriceLabel = "Purchased price:";
     String purchasedSharesLabel = "Purchased shares:";
     String purchasedDateLabel = "Purchased date:";
     String currentPriceLabel = "Current price:";
     String profitLossTitle = "Current Profit/Loss";
     String mainScreenPrompt = "Set Main Screen As:";
     String defaultScreenLabel = "Default Screen";
     String networkErrorMsg = "Your outgoing network connection is interrupted by an internet access proxy. Please try it again. If there are still problems, please contact your ISP for more advices. ";
     String openLabel = "Open";
 	 String symbolLookupTitle = "Symbol Lookup";
     String portfolioSummaryTitle = "Portfolio Summary";
     
     String addRssLabel = "Add RSS Source";
     String rssDescriptionLabel = "RSS Feed Description";
     String rssUrlLabel = "RSS Feed URL:";
     String editRssTitle = "Edit RSS Feed";
    
     /**
      * Order matters here: settings first, then version, then the language labels, then the main
      * screen, then the launch counter. A failure in either record read sends the error screen the
      * storage message but does not stop the constructor.
      */
     public MStock(){
          display = Display.getDisplay(this);
          // the constructor reports a bad settings or version record here; loadImages makes the
          // error screen anew with the other screens
          errorScreen = new ErrorForm(this);
       
           try{
                  topImage  = Image.createImage("/mtop.png");
              

           }
           catch (Exception e) {
           System.out.println("Ouch.., ErrorForm Create Image Error...");
       }

        // A null store from openRecordStore makes getNumRecords throw inside the try below, so
        // numRecords stays 0 and every setting keeps its field default.
        settingsStore = openRecordStore(settingsStoreName);
       int numRecords  = 0;
       try {
                 // count records
                 numRecords = settingsStore.getNumRecords();

            }
		catch(Exception error) {
           }

       if(numRecords > 0){

           RecordStore store1 = settingsStore;
           MStock parent = this;

	   try
       {

          RecordEnumeration e = null;
          ByteArrayInputStream iStream = null;
          DataInputStream dStream = null;

          // The numRecords > 0 check above ensures that nextRecord has a record to return. With
          // several records, only the first one enumerated is read.
          e = store1.enumerateRecords(null, null, false);



           // read the only one record in the store, which holds the settings

              byte[] inputBytes = e.nextRecord();
              iStream = new ByteArrayInputStream(inputBytes);
              dStream = new DataInputStream(iStream);


          // settings are separated by '|'
              String postString = dStream.readUTF();


		// The record holds six fields,
		// screen|lines|language|proxy|host|port, and the last field, the port, has no trailing
		// separator. A missing '|' makes indexOf return -1, substring throws, and the catch below
		// shows the storage error.
		int splitIndex = postString.indexOf('|');
			parent.mainScreenSetting = postString.substring(0,splitIndex);
			if(parent.mainScreenSetting.equals("default"))
				parent.defaultScreenMode = true;
			else
				parent.defaultScreenMode = false;

			// Each step drops the field just read and its '|', so the next indexOf finds the
			// following separator. For "other|one|French|false|h|p", this yields defaultScreenMode
			// false, oneLineMode true, languageName "French", proxyEnabled false, host "h" and
			// port "p".
			postString = postString.substring(splitIndex+1, postString.length());

			splitIndex = postString.indexOf('|');
			parent.lineModeSetting = postString.substring(0,splitIndex);
			if(parent.lineModeSetting.equals("one"))
				parent.oneLineMode = true;
			else
				parent.oneLineMode = false;
			postString = postString.substring(splitIndex+1, postString.length());

			splitIndex = postString.indexOf('|');
			// The stored name is matched later against englishLabel, frenchLabel and the other
			// language labels, so it must equal one of those strings exactly to change any label.
			parent.languageName = postString.substring(0,splitIndex);
		    postString = postString.substring(splitIndex+1, postString.length());

			splitIndex = postString.indexOf('|');
			String proxyString = postString.substring(0,splitIndex);
			if(proxyString.equals("true"))
				parent.proxyEnabled  = true;
			else
				parent.proxyEnabled = false;
			postString = postString.substring(splitIndex+1, postString.length());

			splitIndex = postString.indexOf('|');
			parent.proxyHost = postString.substring(0,splitIndex);
			// The port takes everything after the fifth separator, including any further '|'
			// characters.
			parent.proxyPort = postString.substring(splitIndex+1, postString.length());

             
			
           // These closes run only when parsing succeeds. After an exception, the enumeration is
           // left to the catch, which only reports the error.
           iStream.close();
           dStream.close();
           e.destroy();
       }
       catch(Exception e){
           parent.errorScreen.errorType = 0;
          parent.errorScreen.showMessage(parent.localStorageErrorMsg);
     }

           
       }

       versionStore = openRecordStore(versionStoreName);

			try {
				 // count records
				 numRecords = versionStore.getNumRecords();
	
			}
		catch(Exception error) {
		   }


        // numRecords now holds the version store's count. If getNumRecords throws, numRecords
        // keeps the value left by the settings step.
        if(numRecords > 0){

           RecordStore store1 = versionStore;
           MStock parent = this;

	   try
       {

          RecordEnumeration e = null;
          ByteArrayInputStream iStream = null;
          DataInputStream dStream = null;

          e = store1.enumerateRecords(null, null, false);



           // read the only one record in the store,which is the version value

              byte[] inputBytes = e.nextRecord();
              iStream = new ByteArrayInputStream(inputBytes);
              dStream = new DataInputStream(iStream);


              parent.versionValue = dStream.readUTF();

           iStream.close();
           dStream.close();
           e.destroy();
       }
       catch(Exception e){
           parent.errorScreen.errorType = 0;
          parent.errorScreen.showMessage(parent.localStorageErrorMsg);
     }

           
       }

       // The version store is closed at once. A null store makes closeRecordStore throw, and
       // closeStore turns that into the storage error message.
       closeStore(versionStore);

       
       // None of the four blocks reassigns englishLabel, frenchLabel, germanLabel, italianLabel or
       // spanishLabel, so at most one block matches. English or an unknown name leaves every
       // default in place.
       if(languageName!=null){
	       if(languageName.equals(frenchLabel)){
             quoteLabel = "Quote";
             portfoliosTitle = "Mon Brochure";
	         savedQuoteTitle = "\u00c9conomis?Quote";

             savedChartTitle = "\u00c9conomis?Diagramme";
             settingsTitle = "Arrangements";
             dailyChartLabel = "Quotidien Diagramme";

             fiveDayChartLabel  = "5 Jours Diagramme";
             languageSettingLabel  = "Langue arrangement:";
             proxySettingLabel = "Proxy arrangement:";
             noProxyLabel = "No proxy";
             useProxyLabel ="Use proxy";
             aboutLabel = "Concernant";
             exitLabel = "Sortie";
             backLabel = "Dos";
             addLabel = "Ajouter";
            editLabel = "\u00e9diter";
            deleteLabel = "Effacer";
            saveLabel = "Sauver";
            deleteAllLabel = "Supprimez tous";
            openLabel = "ouvert";
           }
           if(languageName.equals(germanLabel)){

             quoteLabel = "Quote";
             portfoliosTitle = "Mein Mappen";
             savedQuoteTitle = "Gespeichert Quote";
             savedChartTitle = "Gespeichert Diagramm";
             settingsTitle = "Einstellung";
             dailyChartLabel = "T\u00e4glich Diagramm";

             fiveDayChartLabel  = "5 Tage Diagramm";
             languageSettingLabel  = "Sprache einstellung:";
             proxySettingLabel = "Proxy setting:";
             noProxyLabel = "No proxy";
             useProxyLabel ="Use proxy";
             exitLabel = "Beenden";
            backLabel = "Zur\u00fcck";
            saveLabel = "Speichern";
            deleteLabel = "L\u00f6schen";
            editLabel = "Bearbeiten";
            addLabel = "Hinzuf\u00fcgen";
            aboutLabel = "\u00dcber";
            deleteAllLabel = "Alles l\u00f6schen";
            openLabel = "ge\u00f6ffnet";


           }

            if(languageName.equals(italianLabel)){
             quoteLabel = "Quote";
             portfoliosTitle = "Mio Cartelle";
             savedQuoteTitle = "Risparmiato Quote";
             savedChartTitle = "Risparmiato Tabella";
             settingsTitle = "Regolazioni";
             dailyChartLabel = "Quotidiano Tabella";

             fiveDayChartLabel  = "5 Giorni Tabella";
             languageSettingLabel  = "Lingua Regolazione:";
             proxySettingLabel = "Proxy setting:";
             noProxyLabel = "No proxy";
             useProxyLabel ="Use proxy";
             exitLabel = "Esci";
            backLabel = "Indietro";
            saveLabel = "Salva";
            deleteLabel = "Cancella";
            editLabel = "Modifica";
            addLabel = "Aggiungi";
            aboutLabel = "Informazioni";
            deleteAllLabel = "Elimina tutto";
            openLabel = "aperto";

           }
            if(languageName.equals(spanishLabel)){
             quoteLabel = "Quote";
             portfoliosTitle = "Mi Listas";
             savedQuoteTitle = "Ahorrado Quote";
             savedChartTitle = "Ahorrado Carta";
             settingsTitle = "Ajustes";
             dailyChartLabel = "Diario Carta";

             fiveDayChartLabel  = "5 D\u00edas Carta";
             languageSettingLabel  = "Lengua Ajuste:";
             proxySettingLabel = "Proxy setting:";
             noProxyLabel = "No proxy";
             useProxyLabel ="Use proxy";
             exitLabel = "Salir";
            backLabel = "Devolver";
            saveLabel = "Guardar";
            deleteLabel = "Eliminar";
            editLabel = "Editor";
            addLabel = "Agregar";
            aboutLabel = "Sobre";
            deleteAllLabel = "Eliminar Todo";
            openLabel = "abierto";
           }

       }

       // Built only after the language labels above are settled.
       mainScreen = new QuoteForm(this);
       counterStore = openRecordStore(useTimeStoreName);
       // Fresh 30-byte buffer for the single counter record. writeUTF of a count such as "1000"
       // needs 6 bytes.
       readBytes = new byte[30];

       MStock parent = this;
        try {
		 // count records
		 numRecords = parent.counterStore.getNumRecords();
		 if(numRecords < 1)
			parent.launchCount = 0;
		 else{
		 	ByteArrayInputStream iStream = null;
			DataInputStream dStream = null;
			 // The stream wraps readBytes before getRecord fills it. This works because
			 // ByteArrayInputStream reads the array it was given, so readUTF sees the record
			 // bytes. Any failure here, such as a missing record 1, a record too long for the
			 // buffer or non-numeric text, only prints, and launchCount stays 0.
			 iStream = new ByteArrayInputStream(parent.readBytes);
			 dStream = new DataInputStream(iStream);
		 	// Record id 1 is where the single counter record sits, because the store is recreated
		 	// for every write.
		 	parent.counterStore.getRecord(1,parent.readBytes,0);

			
			parent.counterText = dStream.readUTF();
			parent.launchCount = Integer.parseInt(counterText);
			iStream.close();
			dStream.close();
		 }
	
		}
		catch(Exception error) {
			System.out.println(error.toString());
		}

		// a count of 1000 marks a registered copy and is never increased
		if(launchCount == 1000){
			closeStore(counterStore);
			return;
		}

		// With a stored count of 29, this makes 30, and startApp on this launch shows the
		// activation form.
		launchCount  ++;
		closeStore(counterStore);
		// The store is deleted and recreated rather than updated, so the new record is the first
		// in a fresh store and gets id 1, which getRecord(1, ...) reads next time.
		// deleteRecordStore fails on an open store, which is why closeStore comes first.
		deleteStore(useTimeStoreName);
		counterStore = openRecordStore(useTimeStoreName);
		counterText = Integer.toString(launchCount);
		// saveCounter also closes counterStore, so no path leaves the constructor with it open.
		saveCounter(counterText);
    }

	/**
	 * Formats a numeric string for display: groups the integer part with commas and cuts the
	 * fraction to at most two digits, without rounding. Example: "-1234567.891" becomes
	 * "-1,234,567.89". "N/A", "0" and any string already containing a comma are returned
	 * unchanged.
	 */
	public static String formatDecimal(String quoteString){
	   
       String decimalString = "NA";
       boolean isNegative = false;
       if(quoteString.equals("N/A") || quoteString.equals("0") || quoteString.indexOf(",")!=-1)
          return quoteString;
       if(quoteString.startsWith("-")){
         isNegative = true;
         // The sign is removed here and put back after grouping, so it is never counted as a
         // digit.
         quoteString = quoteString.substring(1,quoteString.length());
       }

       // expand scientific notation
       if(quoteString.indexOf("E") != -1){
       		// Shifts the decimal point by the exponent. For "1.5E3", the exponent is 3 and the
       		// digits "15" have n = 1 fraction digit, so two zeros are added, giving "1500", which
       		// later becomes "1,500".
       		int length = quoteString.length();
			int index = quoteString.indexOf("E");
			String quoteTemp =  quoteString.substring(index+1,length);
           	int numEnd = Integer.valueOf(quoteTemp).intValue();
			index = quoteString.indexOf(".");
			if(index!=-1){
				quoteTemp = quoteString.substring(0,index);
				quoteTemp += quoteString.substring(index+1,quoteString.indexOf("E"));
				
				int n = quoteString.indexOf("E") - index - 1;
				if(n>0){
					for(int i=0;i<numEnd-n;i++)
						quoteTemp+="0";
					// more fraction digits than the exponent moves keep a decimal point
					if(n>numEnd)
						quoteTemp = quoteTemp.substring(0,index+numEnd) + "." + quoteTemp.substring(index+numEnd);
				}

				quoteString = quoteTemp;
			}
       }
      
       // Splits at the first '.', so that decimalString holds the fraction and quoteString the
       // integer digits to group.
       if(quoteString.indexOf(".") != -1){
		 int index = quoteString.indexOf(".");
		 decimalString = quoteString.substring(index+1);
		 quoteString = quoteString.substring(0,index);
	   }

       
       // insert thousands separators
       int length = quoteString.length();
       String tempString = quoteString;

	   // Each branch cuts the last groups of three from the right and keeps whatever precedes them
	   // as the leading group. For example, "1234567" has 7 digits, which gives "1" + ",234" +
	   // ",567".
	   if(length > 12){
           quoteString = tempString.substring(0,length - 12);
		   quoteString = quoteString + "," + tempString.substring(length-12,length-9);
		   quoteString = quoteString + "," + tempString.substring(length-9,length-6);
           quoteString = quoteString + "," + tempString.substring(length-6,length-3);
           quoteString = quoteString + "," + tempString.substring(length-3,length);
	   }

	   else if(length > 9){
           quoteString = tempString.substring(0,length - 9);
           quoteString = quoteString + "," +  tempString.substring(length-9,length-6);
           quoteString = quoteString + "," +  tempString.substring(length-6,length-3);
           quoteString = quoteString + "," +  tempString.substring(length-3,length);
	   }

	   
	   else if(length > 6){
           quoteString = tempString.substring(0,length - 6);
           quoteString = quoteString + "," +  tempString.substring(length-6,length-3);
           quoteString = quoteString + "," +  tempString.substring(length-3,length);
	   }

	   else if(length > 3){
           quoteString = tempString.substring(0,length - 3);
           quoteString = quoteString + "," +  tempString.substring(length-3,length);
	   }
	   if(isNegative)
		   quoteString = "-" + quoteString;

	   // decimalString is still the initial "NA" literal unless a '.' was found above, and only
	   // then is a fraction appended. For "3.14159", this gives "3.14", while "2.5" keeps one
	   // digit and gives "2.5".
	   if(decimalString!="NA"){
			if(decimalString.length()>2)
				decimalString = decimalString.substring(0,2);
		   quoteString = quoteString + "." + decimalString;
	   }

	   return quoteString;

	}


	/**
	 * Same steps as formatDecimal, except that any fraction is dropped rather than cut to two
	 * digits. For example, "-12345.67" becomes "-12,345".
	 */
	public static  String formatVolume(String quoteString){

      boolean isNegative = false;
      if(quoteString.equals("N/A") || quoteString.equals("0") || quoteString.indexOf(",")!=-1)
          return quoteString;

       if(quoteString.startsWith("-")){
         isNegative = true;
         quoteString = quoteString.substring(1,quoteString.length());
       }

       // expand scientific notation
       if(quoteString.indexOf("E") != -1){
       		int length = quoteString.length();
			int index = quoteString.indexOf("E");
			String quoteTemp =  quoteString.substring(index+1,length);
           	int numEnd = Integer.valueOf(quoteTemp).intValue();
			index = quoteString.indexOf(".");
			if(index!=-1){
				quoteTemp = quoteString.substring(0,index);
				quoteTemp += quoteString.substring(index+1,quoteString.indexOf("E"));
				
				int n = quoteString.indexOf("E") - index - 1;
				if(n>0){
					for(int i=0;i<numEnd-n;i++)
						quoteTemp+="0";
					// more fraction digits than the exponent moves keep a decimal point
					if(n>numEnd)
						quoteTemp = quoteTemp.substring(0,index+numEnd) + "." + quoteTemp.substring(index+numEnd);
				}

				quoteString = quoteTemp;
			}
       }

	   // Everything from the first '.' onward is discarded, so a volume is always shown as a whole
	   // number.
	   if(quoteString.indexOf(".") != -1){
		 int index = quoteString.indexOf(".");
		 quoteString = quoteString.substring(0,index);
	   }


       
       // insert thousands separators
       int length = quoteString.length();
       String tempString = quoteString;

	   if(length > 12){
           quoteString = tempString.substring(0,length - 12);
		   quoteString = quoteString + "," + tempString.substring(length-12,length-9);
		   quoteString = quoteString + "," + tempString.substring(length-9,length-6);
           quoteString = quoteString + "," + tempString.substring(length-6,length-3);
           quoteString = quoteString + "," + tempString.substring(length-3,length);
	   }

	   else if(length > 9){
           quoteString = tempString.substring(0,length - 9);
           quoteString = quoteString + "," +  tempString.substring(length-9,length-6);
           quoteString = quoteString + "," +  tempString.substring(length-6,length-3);
           quoteString = quoteString + "," +  tempString.substring(length-3,length);
	   }

	   
	   else if(length > 6){
           quoteString = tempString.substring(0,length - 6);
           quoteString = quoteString + "," +  tempString.substring(length-6,length-3);
           quoteString = quoteString + "," +  tempString.substring(length-3,length);
	   }

	   else if(length > 3){
           quoteString = tempString.substring(0,length - 3);
           quoteString = quoteString + "," +  tempString.substring(length-3,length);
	   }
	   if(isNegative)
		   quoteString = "-" + quoteString;

	   return quoteString;

	}
  
    /**
     * Loads the remaining images and builds the headline, error, quote and portfolio screens. It
     * then closes the settings store that the constructor left open. startApp calls this on every
     * path, so those screens exist before any of them is shown.
     */
    private void loadImages(){
      try{
          businessImage  = Image.createImage("/business.gif");
          waitImage  = Image.createImage("/wait.gif");
          stopImage  = Image.createImage("/stop.png");

          rssTitleImage = Image.createImage("/rsstitle.png");

       
      }
      catch (Exception e) {
           System.out.println("Ouch.., ErrorForm Create Image Error...");
       }
       headlineScreen = new ResultForm(this);
       // Replaces the error screen made in the constructor.
       errorScreen = new ErrorForm(this);
       quoteScreen = new QuoteForm2(this);
       portfolioScreen = new CategoryForm(this);
      closeStore(settingsStore);
    }//End for loadImages


    /**
     * Chooses the first screen by launch count. At 1000, it opens the start screen without adding
     * the watchlist command. From 30 up, it adds the command but shows the activation form. Below
     * 30, it adds the command and opens the quote screen or the category list, according to
     * defaultScreenMode.
     */
    protected void startApp() {
        if(launchCount == 1000){    
           loadImages();
            if(defaultScreenMode)
       		   display.setCurrent(mainScreen);
            else
               display.setCurrent(portfolioScreen.categoryList);
       		return;
		}

	  	if(launchCount >= 30){
    		((Displayable) mainScreen).addCommand(mainScreen.watchlistCommand);
            loadImages();
			expiredScreen = new ActivationForm(this);
			display.setCurrent(expiredScreen);
			return;
    		}
   		((Displayable) mainScreen).addCommand(mainScreen.watchlistCommand);
        loadImages();

        if(defaultScreenMode)
       		display.setCurrent(mainScreen);
        else
                display.setCurrent(portfolioScreen.categoryList);
    }

    protected void pauseApp() {
    }

    /**
     * Closes the stores held by the quote and chart screens. Any exception only prints the storage
     * message, including one caused by a null quoteScreen when loadImages never ran.
     */
    protected void destroyApp(boolean unconditional) {
       try{
            if(quoteScreen.store!=null)
                    quoteScreen.closeStore(quoteScreen.store);
             // When no chart screen exists, one is created here so that its recordStore can be
             // checked. A null store means there is nothing to close.
             if(chartScreen == null)
         
                chartScreen = new ChartCanvas(this);
             if(chartScreen.recordStore == null)
                  return;
                
                chartScreen.closeStore(chartScreen.recordStore);
               
          }
          catch(Exception e) {
              System.out.println(localStorageErrorMsg);
             
          }
    }

	/**
	 * Shows str as the title and str2 as the text in an information alert for 1000 ms, after which
	 * the display returns to mainScreen.
	 */
	public final void showAlert(String str, String str2,int  type){
         alert  = new Alert(str, str2, null, AlertType.INFO);
         alert.setTimeout(1000);
         display.setCurrent(alert,mainScreen);
     }

    /**
     * Returns null on any failure after printing the storage message. Callers then hit an
     * exception on first use, and their own catch handles it.
     */
    private  RecordStore openRecordStore(String name){
	 // opens the named record store, creating it if it does not exist
     try{
        RecordStore recordStore = RecordStore.openRecordStore(name, true);
        return recordStore;
     }catch(Exception e) {
           System.out.println(localStorageErrorMsg);
             
       }

     return null;
 }

    /**
     * On failure, including a null store, it shows the storage error through errorScreen rather
     * than throwing.
     */
    private void closeStore(RecordStore store){
        // it closes a record store
        try{
            
             store.closeRecordStore();
        }catch(Exception e) {
            //show alert with error message
             errorScreen.errorType = 0;
             errorScreen.showMessage(localStorageErrorMsg);
                
       }
    }


   /**
    * Any failure, such as the store still being open or not existing, is shown as the storage
    * error and not rethrown.
    */
   public final void deleteStore(String storeName){
         try{
             //delete the store
             RecordStore.deleteRecordStore(storeName);
           
        }
        catch(Exception e){
             
             errorScreen.errorType = 0;
             errorScreen.showMessage(localStorageErrorMsg);
        }
     }
      /**
       * Maps the exchange codes "TO", "V", "NA", "L" and "HK" to their display names, and returns
       * "none" for "none". Any other code leaves selection at 0 and so yields the Toronto name.
       */
      public final String exchangeName(String exchange){
          int selection = 0;
          String exchangeName = "none";
          if(exchange.equals("none"))
              return exchangeName;
           if(exchange.equals("TO"))
              selection = 0;
           else if(exchange.equals("V"))
              selection  = 1;
            else if(exchange .equals("NA"))
              selection = 2;
            else if (exchange.equals("L"))
              selection = 3;
           else if(exchange .equals("HK"))
              selection = 4;
           
           switch(selection){
               case 0:
                   exchangeName = torontoExchangeName;
                   break;
               case 1 :
                   exchangeName = tsxVentureExchangeName;
                   break;
               case 2:
                   exchangeName = nasdaqExchangeName;
                   break;
               case 3 :
                   exchangeName = londonExchangeName;
                   break;
               case 4:
                   exchangeName  = hongKongExchangeName;
                   break;
               default :
                   exchangeName = "none";
                   break;
           }

           return exchangeName;
 }
          
      /**
       * Removes every comma, so "1,234,567" becomes "1234567", then hands the result to
       * Decimal.parse with the argument 0xa. This method has no guard for "N/A" or empty input.
       */
      public static  Decimal parseBigNumber(String bigNumber){
          Decimal quoteValue = new Decimal();
          int x = bigNumber.indexOf(",");

          while(x!= -1){
			  bigNumber = bigNumber.substring(0,x) + bigNumber.substring(x+1);
			  x = bigNumber.indexOf(",");
		  }
        
         quoteValue = Decimal.parse(bigNumber,0xa);

         return quoteValue;
     }

     /**
      * Returns "N/A" and the empty string unchanged. Otherwise it strips commas as parseBigNumber
      * does, parses the result, passes 100 to divide, and returns the string form of that result.
      */
     public static  String parseScaledPrice(String quotePrice){
         String temp = null;
     
         if(quotePrice.equals("N/A") || quotePrice.equals(""))
             return quotePrice;
        Decimal quoteValue = new Decimal();
          int x = quotePrice.indexOf(",");

          while(x!= -1){
			  quotePrice = quotePrice.substring(0,x) + quotePrice.substring(x+1);
			  x = quotePrice.indexOf(",");
		  }
        
         quoteValue = Decimal.parse(quotePrice,0xa);

        
        Decimal integerValue = quoteValue.divide(100L);
        temp = integerValue.toString();
         
           return temp;
     }

   /**
    * Appends value as one UTF record and then closes counterStore. The caller must open the store
    * first and must not use it afterwards without reopening it. A failure only prints, so the
    * count for that launch is not stored.
    */
   public final void saveCounter(String value){
		try{
			ByteArrayOutputStream iStream = new ByteArrayOutputStream();
			DataOutputStream dStream = new DataOutputStream(iStream);
		
		    dStream.writeUTF(value);
		    dStream.flush();

			//get byte array
			byte[] inputBytes = iStream.toByteArray();
			//add to the counter record store
			counterStore.addRecord(inputBytes,0,inputBytes.length );
			iStream.close();
			dStream.close();
			closeStore(counterStore);
		}
		catch(Exception e){
			System.out.println(e.toString());
		}
	    }

      /**
       * Removes each span from a '<' to the next '>' after it. For example, "a<b>c</b>" becomes
       * "ac" after two passes. A '<' with no later '>' ends the loop, and the rest of the text is
       * kept.
       */
      public static String stripAngleBrackets(String htmlString){
	  int beginIndex = htmlString.indexOf("<");
	  int endIndex = htmlString.indexOf(">", beginIndex);
	  String subStr = null;
          
	  while(beginIndex!=-1 && endIndex!=-1){
	     subStr = htmlString.substring(0, beginIndex);
	     subStr += htmlString.substring(endIndex+1, htmlString.length());
	     htmlString = subStr;
	     beginIndex = htmlString.indexOf("<");
	     // The search for '>' starts at the new '<', so a stray '>' before it is left in the text,
	     // and "x>y<z>" becomes "x>y".
	     endIndex = htmlString.indexOf(">", beginIndex);
	  }

	  return htmlString;
    	}

}
