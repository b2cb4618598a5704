/*
 * Boots the SchoolCalendar MIDlet in MicroEmulator's headless host, with the process clock set
 * through the faketime timestamp file, and checks its screens by firing its private static
 * commands straight into commandAction. The start helper waits for a new MIDlet instance and for
 * its isInitialized flag, then awaitScreen polls the display until a screen of the wanted type is
 * current. The form helper selects an entry, fires a command, reads the StringItem text and goes
 * Back, so each call begins and ends on the list. Tests can restart the MIDlet or move the date
 * within one method.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host at a device date set through libfaketime
 * (see the surefire settings in pom.xml) and drives it by its own commands.
 */
public class SchoolCalendarTest {
	/**
	 * A zero offset keeps the real clock; start expects a List at this date and an Alert at any
	 * fixed date.
	 */
	private static final String TODAY = "+0";
	private SchoolCalendar midlet;

	private static void setDate(String date) throws Exception {
		// written whole, then moved in place, so libfaketime never reads a half-written file; it
		// reads the file again once its one-second cache has run out
		Path file = Paths.get(System.getenv("FAKETIME_TIMESTAMP_FILE"));
		// Skipping an unchanged date avoids the sleep below, so repeated starts at one date stay
		// fast.
		if (new String(Files.readAllBytes(file)).equals(date + "\n")) return;
		Path next = Files.write(Paths.get(file + ".next"), (date + "\n").getBytes());
		Files.move(next, file, StandardCopyOption.ATOMIC_MOVE);
		// 2100 ms covers the cache twice over, so the next clock read by the MIDlet sees the new
		// date.
		Thread.sleep(2100);
	}

	private Displayable start(String date) throws Exception {
		setDate(date);
		// Kept so the loop waits for a fresh instance, since one test may call start several times
		// (for example three restarts in startMarksTheNearestEntry).
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--appclassloader", "system", "SchoolCalendar"});
		// One 20-second deadline, in nanoseconds, covers both waiting loops below.
		long end = System.nanoTime() + 20000000000L;
		while (MIDletBridge.getCurrentMIDlet() == before || !(MIDletBridge.getCurrentMIDlet() instanceof SchoolCalendar)) {
			assertTrue("MIDlet did not start", System.nanoTime() < end);
			Thread.sleep(50);
		}
		midlet = (SchoolCalendar) MIDletBridge.getCurrentMIDlet();
		// Polled because the screen is only meaningful after startApp has set this private flag.
		Field initialized = SchoolCalendar.class.getDeclaredField("isInitialized");
		initialized.setAccessible(true);
		while (!initialized.getBoolean(midlet)) {
			assertTrue("startApp did not end", System.nanoTime() < end);
			Thread.sleep(20);
		}
		return awaitScreen(date.equals(TODAY) ? List.class : Alert.class);
	}

	private Displayable awaitScreen(Class<?> type) throws Exception {
		long end = System.nanoTime() + 10000000000L;
		// Polls every 20 ms for up to 10 seconds; a timeout fails the test with the type's name.
		while (!type.isInstance(Display.getDisplay(midlet).getCurrent())) {
			assertTrue("no " + type.getSimpleName() + " shown", System.nanoTime() < end);
			Thread.sleep(20);
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	private static Command command(String name) throws Exception {
		Field f = SchoolCalendar.class.getDeclaredField(name);
		f.setAccessible(true);
		// The command fields are read with a null target, so each must be static.
		return (Command) f.get(null);
	}

	private void run(String name, Displayable on) throws Exception {
		// Calls the listener directly with the given screen as source, bypassing key input.
		midlet.commandAction(command(name), on);
	}

	private List list() throws Exception {
		Field f = SchoolCalendar.class.getDeclaredField("exclusiveList");
		f.setAccessible(true);
		return (List) f.get(midlet);
	}

	/**
	 * Selects an entry, runs a command on the list and returns the text of the form it opens, once
	 * the form's Back has returned to the list.
	 */
	private String form(int index, Command c) throws Exception {
		list().setSelectedIndex(index, true);
		midlet.commandAction(c, list());
		Form form = (Form) awaitScreen(Form.class);
		String text = "";
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) text += ((StringItem) form.get(i)).getText();
		}
		// getCommands is not public on Displayable, so it is reached reflectively to check that
		// the form offers Back.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		assertTrue(((Vector<?>) commands.invoke(form)).contains(command("CMD_BACK")));
		run("CMD_BACK", form);
		// Waiting for the list keeps later calls from selecting on a screen that is still closing.
		awaitScreen(List.class);
		return text;
	}

	@Test
	public void startMarksTheNearestEntry() throws Exception {
		Alert alert = (Alert) start("2007-12-11 10:00:00");
		assertEquals(14, list().size());
		assertTrue(alert.getString().startsWith("يوم غدا هو"));
		assertTrue(alert.getString().endsWith("إجازة عيد الأضحى"));
		// On the day before entry 4 the alert names it and the list selection starts there.
		assertEquals(4, list().getSelectedIndex());
		assertTrue(((Alert) start("2007-12-12 10:00:00")).getString().startsWith("اليوم الحالي هو"));
		assertTrue(((Alert) start("2007-12-05 10:00:00")).getString().startsWith("أقرب مناسبة لتاريخ اليوم"));
		start(TODAY);
		// With the real date the selection lands on index 13, the last of the 14 entries.
		assertEquals(13, list().getSelectedIndex());
	}

	@Test
	public void showTellsTheDatesAndDaysLeftOrGone() throws Exception {
		Alert alert = (Alert) start("2007-12-05 10:00:00");
		run("CMD_SHOW", alert);
		Form form = (Form) awaitScreen(Form.class);
		assertEquals(" إجازة عيد الأضحى : \n نهاية دوام الأربعاء\n 1428/12/2هـ\n 2007/12/12م", ((StringItem) form.get(1)).getText());
		run("CMD_BACK", form);
		awaitScreen(List.class);
		// Worked check: 23 days left split as 3 weeks (21 days) plus 2 days.
		assertTrue(form(5, command("CMD_SHOW")).endsWith("عدد الأيام المتبقية = 23\n عدد الأسابيع المتبقية = 3\n  .  .  .  .  و2 أيام/يوم"));
		// The list's select command opens the same details form as CMD_SHOW.
		assertTrue(form(3, List.SELECT_COMMAND).contains("عدد الأيام الماضية = 46"));
		// The date changes without a restart, so the details form reads the clock at each request.
		setDate("2007-12-11 10:00:00");
		assertTrue(form(4, command("CMD_SHOW")).endsWith("(غدا)"));
		setDate("2007-12-12 10:00:00");
		assertTrue(form(4, command("CMD_SHOW")).endsWith("(اليوم الحالي)"));
	}

	@Test
	public void markMovesAndClears() throws Exception {
		start(TODAY);
		List list = list();
		list.setSelectedIndex(1, true);
		run("CMD_SELECTSIGN", list);
		assertEquals("»إجازة اليوم الوطني", list.getString(1));
		list.setSelectedIndex(3, true);
		// Marking a second entry moves the mark, so entry 1 loses its prefix.
		run("CMD_SELECTSIGN", list);
		assertEquals("إجازة اليوم الوطني", list.getString(1));
		assertEquals("»الدراسة بعد إجازة عيد الفطر", list.getString(3));
		// Marking the already marked entry again clears the mark.
		run("CMD_SELECTSIGN", list);
		assertEquals("الدراسة بعد إجازة عيد الفطر", list.getString(3));
	}

	@Test
	public void countBetweenMarkAndSelection() throws Exception {
		start(TODAY);
		run("CMD_COUNTDATE", list());
		// Counting with no mark shows an alert instead of a form.
		assertEquals("لا يوجد أي تحديد", ((Alert) awaitScreen(Alert.class)).getString());
		list().setSelectedIndex(0, true);
		run("CMD_SELECTSIGN", list());
		// 15 days between entries 0 and 1, shown as 2 weeks (14 days) plus 1 day.
		assertTrue(form(1, command("CMD_COUNTDATE")).endsWith("عدد الأيام = 15\n عدد الأسابيع = 2\n  .  .  .  .  و1 أيام/يوم"));
	}

	@Test
	public void countFromAHolidaysActualDay() throws Exception {
		start(TODAY);
		list().setSelectedIndex(3, true);
		run("CMD_SELECTSIGN", list());
		assertTrue(form(4, command("CMD_COUNTDATE")).contains("عدد الأيام = 54\n"));
		list().setSelectedIndex(2, true);
		run("CMD_SELECTSIGN", list());
		assertTrue(form(4, command("CMD_COUNTDATE")).contains("عدد الأيام = 70\n"));
		assertTrue(form(3, command("CMD_COUNTDATE")).contains("عدد الأيام = 16\n"));
		// Counting from the marked entry to itself gives 0 days.
		assertTrue(form(2, command("CMD_COUNTDATE")).contains("عدد الأيام = 0\n"));
	}

	@Test
	public void gotoNearestReturnsToTheStartSelection() throws Exception {
		start(TODAY);
		list().setSelectedIndex(0, true);
		// From index 0, CMD_GOTO returns the selection to the entry chosen at start, which depends
		// on the date.
		run("CMD_GOTO", list());
		assertEquals(13, list().getSelectedIndex());
		start("2007-12-11 10:00:00");
		list().setSelectedIndex(0, true);
		run("CMD_GOTO", list());
		assertEquals(4, list().getSelectedIndex());
	}

	@Test
	public void infoHelpAndAboutForms() throws Exception {
		start(TODAY);
		assertTrue(form(0, command("CMD_INFO")).contains("عدد الإجازات أثناء العام الدراسي = 5"));
		assertTrue(form(0, command("CMD_HELP")).startsWith("  برنامج التقويم الدراسي"));
		assertTrue(form(0, command("CMD_ABOUT")).contains("الإصدار 1.28"));
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		start(TODAY);
		run("EXIT_COMMAND", list());
		// After exit the bridge no longer holds a context for the destroyed MIDlet.
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	@Test
	public void resumeKeepsTheEntries() throws Exception {
		start(TODAY);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		// A pause and restart must leave exactly 14 entries, neither lost nor added twice.
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertEquals(14, list().size());
	}
}

