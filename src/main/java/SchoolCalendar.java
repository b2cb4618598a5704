/*
 * A school-calendar viewer that shows fourteen fixed calendar entries in a list and, on startup,
 * marks each one as past, nearest or upcoming against the device's current date. startApp fills
 * the list and the parallel arrays of day name, Hijri text and Gregorian day/month/year, all
 * indexed by list position. It then walks the entries in order to find the nearest one and
 * announces it in an alert. commandAction handles every command from the list, the alert and the
 * forms: it shows an entry's details, toggles one marked entry, and counts the days between the
 * marked entry and the selected one. The nearest-entry index and the marked-entry state are the
 * fields these steps share.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class SchoolCalendar extends MIDlet implements CommandListener{
	private static final int DEFAULT_COMMAND_PRIORITY = 1;
	private static final Command CMD_BACK = new Command("رجوع", Command.BACK, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_SHOW = new Command("عرض", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_GOTO = new Command("أقرب مناسبة لليوم", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_SELECTSIGN = new Command("تحديد/عدم تحديد", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_COUNTDATE = new Command("احسب بين التحديد والحالي", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_INFO = new Command("معلومات التقويم", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_HELP = new Command("تعليمات", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command CMD_ABOUT = new Command("حول البرنامج", Command.SCREEN, DEFAULT_COMMAND_PRIORITY);
	private static final Command EXIT_COMMAND = new Command("خروج", Command.EXIT, DEFAULT_COMMAND_PRIORITY);
	/**
	 * Set at the end of startApp. MIDP may call startApp again when the app resumes, and without
	 * this guard the fourteen entries would be appended a second time.
	 */
	private boolean isInitialized = false;
	/**
	 * IMPLICIT, so the select key arrives as List.SELECT_COMMAND. Each position in this list is
	 * the index into every parallel array below, so entries must stay in the same order as the
	 * arrays.
	 */
	private List exclusiveList= new List(" التقويم الدراسي 29/28",List.IMPLICIT);
	private String[] DayName =new String[14];
    private String[] DateHijri =new String[14];
    /**
     * Gregorian day, month and year per entry, with a 1-based month, so every use subtracts 1 for
     * Calendar.MONTH. The values rise with the index, and both the startup scan and the count's
     * argument order rely on that.
     */
    private int[] d=new int[14];
    private int[] m=new int[14];
    private int[] y=new int[14];
    /**
     * Index of the first entry not yet past, worked out once in startApp. It is 14 when every date
     * has passed, so every index then compares as past.
     */
    private int curr_pos_mnasbh =0;
    /**
     * Index of the entry the user has marked, or -1 when none is marked.
     */
    private int curr_pos_sign =-1;
    /**
     * The marked entry's label as it was before the marker prefix, so it can be put back when the
     * mark moves or is cleared.
     */
    private String str_curr_pos="";
    /**
     * Image path the marked entry showed when it was marked, used to restore its icon when the
     * mark moves to another entry.
     */
    private String str_img_cur_pos="";
    
    
    /**
     * Builds the day and week count between two entries and expects the first index to be the
     * earlier date. It returns "from/to" labels read live from the list, so a marked entry's label
     * includes its prefix.
     */
    private String COUNTDATE(int sign1_index,int sign2_index)  {
      Calendar ts1 = Calendar.getInstance();
      Calendar ts2 = Calendar.getInstance();
      // Only year, month and day are set, so both calendars keep the current time of day and their
      // difference is a whole number of days.
      ts1.set(Calendar.YEAR, y[sign1_index]);
      ts1.set(Calendar.MONTH, m[sign1_index]-1);
      ts1.set(Calendar.DAY_OF_MONTH, d[sign1_index]);
      ts2.set(Calendar.YEAR, y[sign2_index]);
      ts2.set(Calendar.MONTH, m[sign2_index]-1);
      ts2.set(Calendar.DAY_OF_MONTH, d[sign2_index]);
      java.util.Date df1=ts1.getTime();
      java.util.Date df2=ts2.getTime();
      // difference in whole days
      long diff = (df2.getTime() - df1.getTime())/(24*60*60*1000) ;
     // holiday entries are dated at the end of Wednesday's school day: the count runs from or to
     // the holiday's actual day, the Thursday after
      if(sign1_index == 2 || sign1_index == 4 || sign1_index == 7 || sign1_index == 9 || sign1_index == 12)diff=diff-1;
      if(sign2_index == 2 || sign2_index == 4 || sign2_index == 7 || sign2_index == 9 || sign2_index == 12)diff=diff+1;
      
      String remainderdays ="";
      // Remainder days are appended only when there is at least one full week and the count is not
      // a multiple of 7. For example, 23 days gives 3 weeks plus 2 days, while 21 gives just 3
      // weeks.
      if(  (diff%7 !=0) && (diff >=7))remainderdays ="\n  .  .  .  .  "+ "و"+ (diff%7)+" "+  "أيام/يوم";
      String str ="";
      str += " من : "+exclusiveList.getString(sign1_index)+"\n";
      str += " إلى : "+exclusiveList.getString(sign2_index);
      str += "\n عدد الأيام = "+diff;
      str += "\n عدد الأسابيع = "+diff/7 + remainderdays;
      return str;
    } 
    
    /**
     * Describes how far an entry's date is from today. It returns a "today" or "tomorrow" note,
     * otherwise a remaining count for future dates or an elapsed count for past ones.
     */
    private String GetDateMonasbh(int sign_index)  {
      Calendar ts1 = Calendar.getInstance();
      Calendar ts2 = Calendar.getInstance();
      ts2.set(Calendar.YEAR, y[sign_index]);
      ts2.set(Calendar.MONTH, m[sign_index]-1);
      ts2.set(Calendar.DAY_OF_MONTH, d[sign_index]);
      java.util.Date df1=ts1.getTime();
      java.util.Date df2=ts2.getTime();
      int y1=ts1.get(Calendar.YEAR);
      int m1=ts1.get(Calendar.MONTH);
      int d1=ts1.get(Calendar.DATE);
      int y2=ts2.get(Calendar.YEAR);
      int m2=ts2.get(Calendar.MONTH);
      int d2=ts2.get(Calendar.DATE);
      if( y2 == y1 && m2== m1 && d2 ==d1 )return "\n (اليوم الحالي)";
      // Requires the same year and month, so a following day in the next month falls through to
      // the general count.
      if( ((y2 == y1) && (m2== m1) && (d2 -d1)==1 ))return  "\n (غدا)";
      // difference in whole days
      long diff = (df2.getTime() - df1.getTime())/(24*60*60*1000) ;
      // Future counts leave out today. An entry 5 days ahead reports 4 remaining.
      if((diff >0)) diff=diff-1;
      String remainderdays="";
      // Abs makes the week and remainder figures work the same way for past (negative)
      // differences.
      if( (Math.abs(diff)%7 !=0) && Math.abs(diff) >=7)remainderdays ="\n  .  .  .  .  "+ "و"+(Math.abs(diff)%7)+" "+  "أيام/يوم";
            
      String str="";
      if(diff < 0)
      {str =  "\n عدد الأيام الماضية = "+Math.abs(diff)+"\n عدد الأسابيع الماضية = "+Math.abs(diff)/7 + remainderdays;}else{
      str = "\n عدد الأيام المتبقية = "+diff+"\n عدد الأسابيع المتبقية = "+diff/7 + remainderdays;}
      return str;
    } 
    


	/**
	 * Fills the list and the arrays once, shows the list, then finds the nearest entry and updates
	 * icons and the selection.
	 */
	public void startApp()  {
		if(isInitialized)return;
		// fill the list
		try{
			Image img = Image.createImage("/BOX.PNG");
			exclusiveList.append("الدراسة للفصل الأول",img);
			exclusiveList.append("إجازة اليوم الوطني",img);
			exclusiveList.append("إجازة عيد الفطر",img);
			exclusiveList.append("الدراسة بعد إجازة عيد الفطر",img);
			exclusiveList.append("إجازة عيد الأضحى",img);
			exclusiveList.append("الدراسة بعد إجازة عيد الأضحى",img);
			exclusiveList.append("اختبار الفصل الأول",img);
			exclusiveList.append("إجازة منتصف العام",img);
			exclusiveList.append("الدراسة للفصل الثاني",img);
			exclusiveList.append("إجازة منتصف الفصل الثاني",img);
			exclusiveList.append("الدراسة بعد إجازة منتصف الفصل الثاني",img);
			exclusiveList.append("اختبار الفصل الثاني",img);
			exclusiveList.append("إجازة نهاية العام",img);
			exclusiveList.append("العام الدراسي 1429 / 1430هـ",img);		
		}catch(IOException e){};
	    //set day names
	    DayName[0]="السبت";
	    DayName[1]="الاحد";
	    DayName[2]="نهاية دوام الأربعاء";
	    DayName[3]="السبت";
	    DayName[4]="نهاية دوام الأربعاء";
	    DayName[5]="السبت";
	    DayName[6]="السبت";
	    DayName[7]="نهاية دوام الأربعاء";
	    DayName[8]="السبت";
	    DayName[9]="نهاية دوام الأربعاء";
	    DayName[10]="السبت";
	    DayName[11]="السبت";
	    DayName[12]="نهاية دوام الأربعاء";
	    DayName[13]="السبت";
	   //set hijri values
	    DateHijri[0]="1428/8/26هـ";
	    DateHijri[1]="1428/9/11هـ";
	    DateHijri[2]="1428/9/21هـ";
	    DateHijri[3]="1428/10/8هـ";
	    DateHijri[4]="1428/12/2هـ";
	    DateHijri[5]="1428/12/19هـ";
	    DateHijri[6]="1429/1/17هـ";
	    DateHijri[7]="1429/1/28هـ";
	    DateHijri[8]="1429/2/9هـ";
	    DateHijri[9]="1429/4/3هـ";
	    DateHijri[10]="1429/4/13هـ";
	    DateHijri[11]="1429/6/10هـ";
	    DateHijri[12]="1429/6/21هـ";
	    DateHijri[13]="1429/10/11هـ";
	  //set d
	    d[0]=8;
	    d[1]=23;
	    d[2]=3;
	    d[3]=20;
	    d[4]=12;
	    d[5]=29;
	    d[6]=26;
	    d[7]=6;
	    d[8]=16;
	    d[9]=9;
	    d[10]=19;
	    d[11]=14;
	    d[12]=25;
	    d[13]=11;
	 // SET m
	    m[0]=9;
	    m[1]=9;
	    m[2]=10;
	    m[3]=10;
	    m[4]=12;
	    m[5]=12;
	    m[6]=1;
	    m[7]=2;
	    m[8]=2;
	    m[9]=4;
	    m[10]=4;
	    m[11]=6;
	    m[12]=6;
	    m[13]=10;
       //SET Y
	    y[0]=2007;
	    y[1]=2007;
	    y[2]=2007;
	    y[3]=2007;
	    y[4]=2007;
	    y[5]=2007;
	    y[6]=2008;
	    y[7]=2008;
	    y[8]=2008;
	    y[9]=2008;
	    y[10]=2008;
	    y[11]=2008;
	    y[12]=2008;
	    y[13]=2008;
	    // add commands
		exclusiveList.addCommand(EXIT_COMMAND);
		exclusiveList.addCommand(CMD_SHOW);
		exclusiveList.addCommand(CMD_GOTO);
	    exclusiveList.addCommand(CMD_SELECTSIGN);
	    exclusiveList.addCommand(CMD_COUNTDATE);
	    exclusiveList.addCommand(CMD_INFO);
	    exclusiveList.addCommand(CMD_HELP);
	    exclusiveList.addCommand(CMD_ABOUT);
		exclusiveList.setCommandListener(this);
		// The list is shown first. If a nearest entry is found, the alert set later replaces it on
		// screen.
		Display.getDisplay(this).setCurrent(exclusiveList);
		//set current time
		Calendar ts1 = Calendar.getInstance();
        Calendar ts2 = Calendar.getInstance();
		String alertstring="";
		java.util.Date df1=ts1.getTime();
		int i=0;
		// Scans in ascending date order, so the first entry that is today, tomorrow or later than
		// now is the nearest. Every entry passed over before the break gets the past icon.
		for(i=0;i<14;i++){
			// ts2 is reused, and each pass overwrites only its date fields.
			ts2.set(Calendar.YEAR, y[i]);
		    ts2.set(Calendar.MONTH, m[i]-1);
		    ts2.set(Calendar.DAY_OF_MONTH, d[i]);
			java.util.Date df2=ts2.getTime();
			
			
			int y1=ts1.get(Calendar.YEAR);
		    int m1=ts1.get(Calendar.MONTH);
		    int d1=ts1.get(Calendar.DATE);
		    int y2=ts2.get(Calendar.YEAR);
		    int m2=ts2.get(Calendar.MONTH);
		    int d2=ts2.get(Calendar.DATE);
		    // check for today
		    if( y2 == y1 && m2== m1 && d2 ==d1 )
			  {
				alertstring ="اليوم الحالي هو   : ";
				break;
			  }
		    //check for tomorrow		   
            if( ((y2 == y1) && (m2== m1) && (d2 -d1)==1 ))
		    {
			 alertstring= "يوم غدا هو  : ";
			 break;
		    }
		   // check for closest sign for today
			if(df1.getTime() < df2.getTime()){
				alertstring= "أقرب مناسبة لتاريخ اليوم  : ";
				break;}
			// Reached only for entries whose date is already behind now.
			try{
				Image image = Image.createImage("/X.PNG");
		        exclusiveList.set(i, exclusiveList.getString(i), image);}catch(IOException e){}
			
		}//for
		
		
		// The loop ran out, so no entry is current or upcoming. The last entry is selected and no
		// alert is shown.
		if(i==14){
		  curr_pos_mnasbh=i;
		  exclusiveList.setSelectedIndex(i-1,true);
		}
		else {
			//set recent item icon
			exclusiveList.setSelectedIndex(i,true);
			try{
				Image image = Image.createImage("/A.PNG");
		        exclusiveList.set(i, exclusiveList.getString(i), image);}catch(IOException e){}
		    curr_pos_mnasbh=i;
			exclusiveList.setSelectedIndex(i,true);
		    Alert alrt= new Alert("التقويم الدراسي 29/28");
		    // The alert stays until the user acts on it. The Show command added to it sends
		    // control to commandAction's show branch for the selected entry.
		    alrt.setTimeout(Alert.FOREVER);
	        alrt.setType(AlertType.WARNING);
	        alrt.setString(alertstring+"\n"+exclusiveList.getString(i));
	        alrt.addCommand(CMD_SHOW);
	        alrt.setCommandListener(this);
	        Display.getDisplay(this).setCurrent(alrt);
     
		} 
		
		isInitialized = true;
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	
	/**
	 * Each command is checked in its own if, and only the branch matching c runs. Back returns to
	 * the list from any form.
	 */
	public void commandAction(Command c, Displayable displayable) {
		if(c == EXIT_COMMAND) {
			destroyApp(false);
			notifyDestroyed();
		}
		// Opens a detail form for the selected entry. Its icon follows the same past, nearest and
		// upcoming rule as startup, using curr_pos_mnasbh.
		if(c == CMD_SHOW ||c == List.SELECT_COMMAND){
	    	int index = exclusiveList.getSelectedIndex();
	    	String s=exclusiveList.getString(index);
	    	Form form = new Form("التقويم الدراسي 29/28");
	    	String f="";
	    	if(index==curr_pos_mnasbh)f="/A.PNG";
	    	if(index<curr_pos_mnasbh)f="/X.PNG";
	    	if(index>curr_pos_mnasbh)f="/BOX.PNG";
	    	try{
				form.append(Image.createImage(f));
			}catch(IOException ex){
				//image not available
			}
	        form.append(" "+s+" : \n"+
	        				" "+DayName[index]+"\n"+ 
	        				" "+DateHijri[index]+"\n"+
	        				" "+y[index]+"/"+m[index]+"/"+d[index]+"م");
	      
	       // Appends the elapsed or remaining day and week count relative to today.
	       form.append(GetDateMonasbh(index));
	       form.addCommand(CMD_BACK);
	       form.setCommandListener(this); 
	       Display.getDisplay(this).setCurrent(form);
	    }
		if(c == CMD_BACK){
			Display.getDisplay(this).setCurrent(exclusiveList);
	    }
		if(c == CMD_GOTO){
	       // Returns the selection to the nearest entry found at startup, or the last when all are past.
	       exclusiveList.setSelectedIndex(Math.min(curr_pos_mnasbh,13),true);
	    }
		// Toggles a single mark. Selecting the marked entry again clears it, and selecting another
		// entry moves the mark there.
		if(c == CMD_SELECTSIGN) //CMD_SELECTSIGN
		{
			int index = exclusiveList.getSelectedIndex();
			String f="";
			// f is the entry's normal icon by date, which is reapplied when the mark is cleared.
			if(index==curr_pos_mnasbh)f="/A.PNG";
	    	if(index<curr_pos_mnasbh)f="/X.PNG";
	    	if(index>curr_pos_mnasbh)f="/BOX.PNG";
			
		if(curr_pos_sign>=0)
	    {
		  // Unmark: restore the saved label with its normal icon and reset all three mark fields.
		  if(curr_pos_sign == index) 
		  {
			try{
				Image image = Image.createImage(f);
		        exclusiveList.set(curr_pos_sign, str_curr_pos, image);}catch(IOException e){}
				curr_pos_sign=-1;
				str_curr_pos="";
				str_img_cur_pos ="";
		  }
		  else
		  {
			
			try{
				// Moving the mark: restore the old entry from its saved label and image first,
				// then save the new entry's plain label before prefixing it.
				Image image = Image.createImage(str_img_cur_pos);
		        exclusiveList.set(curr_pos_sign, str_curr_pos, image);}catch(IOException e){}
			
			curr_pos_sign=index;
			str_curr_pos=exclusiveList.getString(index);
			str_img_cur_pos =f;
			try{
				Image image = Image.createImage(f);
		        // Prefixes char code 187 to the label as the visible marker. The icon stays the
		        // normal one.
		        exclusiveList.set(index, (char)187+exclusiveList.getString(index), image);}catch(IOException e){}
			
		  }
	    }
	    else
	    {
	    	// No mark yet: save the label and icon path, then prefix the marker.
	    	curr_pos_sign=index;
	    	str_curr_pos=exclusiveList.getString(index);
	    	str_img_cur_pos =f;
	    	try{
				Image image = Image.createImage(f);
		        exclusiveList.set(index, (char)187+exclusiveList.getString(index), image);}catch(IOException e){}
			
	    }
		}
		if(c == CMD_ABOUT) 
	    {
		  Form form = new Form("التقويم الدراسي 29/28");
		  String abouttext = " جميع الحقوق محفوظة "+"\n"+" الإصدار 1.28  1428-2007 ";
		  abouttext += "\n\n"+"شكرا لك لاختيارك هذا البرنامج.";
		  abouttext += "\n\n"+" للانضمام إلى فريق التقويم الدراسي أرسل ملاحظاتك واقتراحاتك إلى :";
		  abouttext +="\n"+"feedback@calendar.example";
		  form.append(abouttext);
		  form.addCommand(CMD_BACK);
	      form.setCommandListener(this); 
	      Display.getDisplay(this).setCurrent(form);
	    }// close CMD_ABOUT
		 if(c == CMD_HELP) //CMD_HELP
		  {
		  Form form = new Form("تعليمات");
		  String helptext = "  برنامج التقويم الدراسي لعرض مناسبات التقويم الدراسي وتواريخها " +
		  					"الهجرية والميلادية."; 
		  helptext +="\nينتقل البرنامج إلى أقرب مناسبة لتاريخ اليوم مع " +
		  		"وضع × على المناسبة المنتهية"+" ومربعات متداخلة لأقرب مناسبة" +
		  		" لتاريخ اليوم ومربعات فارغة للمناسبات القادمة.";
		  helptext +="\n";
		  helptext +="\nالخيارات:";
		  helptext +="\n عرض" + ": لعرض تواريخ المناسبة لعنصر القائمة الحالي مع عرض عدد الأيام والأسابيع المتبقية أو الماضية." +
		  " لا يحسب البرنامج اليوم الحالى ضمن العدد.";
          helptext +="\nأقرب مناسبة لليوم" + ": ينتقل إلى أقرب مناسبة لتاريخ اليوم.";
          helptext +="\nتحديد"  + ": لتحديد أو إلغاء تحديد العنصر الحالي في قائمة المناسبات.";
          helptext +="\nاحسب بين التحديد والحالي"  + ": يعرض عدد الأيام والأسابيع بين المناسبة المحددة والعنصر الحالي." ;
          helptext +="\nإذا كانت إحدى المناسبتين إجازة يحسب البرنامج من اليوم الفعلي للإجازة.";
		  helptext +="\n"+"ملاحظة : عدد الأيام والأسابيع هي وحدة زمن وليست دراسية.";
		  form.append(helptext);
		  form.addCommand(CMD_BACK);
	      form.setCommandListener(this); 
	      Display.getDisplay(this).setCurrent(form);
		  }
		 
	    if(c == CMD_INFO) //CMD_INFO
	    {
		  Form form = new Form("معلومات التقويم");
		  String info = "عدد أسابيع الدراسة للفصل الأول = 18 أسبوعا ويوما واحدا : تشمل أسابيع الدراسة وأسبوعي الاختبارات.";
		  info +="\n"+ "عدد أسابيع الدراسة للفصل الثاني = 18 أسبوعا : تشمل أسابيع الدراسة وأسبوعي الاختبارات.";
		  info +="\n"+ "عدد أيام الدراسة الفعلية للفصلين = 179 يوما : تشمل أيام الدراسة وأيام الاختبارات.";
		  info +="\n"+ "عدد الإجازات أثناء العام الدراسي = 5 إجازات .";
		  info +="\n"+ "عدد أيام إجازة عيد الفطر = 16 يوما.";
		  info +="\n"+ "عدد أيام إجازة عيد الأضحى = 16 يوما.";
		  info +="\n"+ "عدد أيام إجازة منتصف العام = 9 أيام.";
		  info +="\n"+ "عدد أيام إجازة منتصف الفصل الدراسي الثاني = 9 أيام.";
		  form.append(info);
		  form.addCommand(CMD_BACK);
	      form.setCommandListener(this); 
	      Display.getDisplay(this).setCurrent(form);
	    }
		if(c == CMD_COUNTDATE) //CMD_COUNTDATE
	    {
		  // No mark to count from: show a warning alert with the default timeout and stop.
		  if(curr_pos_sign<0)
		  {
			  Alert alrt= new Alert("التقويم الدراسي 29/28");
			  alrt.setType(AlertType.WARNING);
		      alrt.setString("لا يوجد أي تحديد");
		      Display.getDisplay(this).setCurrent(alrt);
		      return ;
		  }  
		  int index = exclusiveList.getSelectedIndex();
		  Form form = new Form("التقويم الدراسي 29/28");
		  String info="";
		  // Passes the smaller index first. Dates rise with the index, so the count comes out
		  // non-negative.
		  if(index<curr_pos_sign )
		  info = COUNTDATE(index,curr_pos_sign);
		  else
		  info = COUNTDATE(curr_pos_sign,index) ;
	      form.append(info);
		  form.addCommand(CMD_BACK);
	      form.setCommandListener(this); 
	      Display.getDisplay(this).setCurrent(form);
		}// CMD_COUNTDATE	
    }
}
