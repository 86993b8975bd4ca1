/*
 * Shifts the fixed agenda test data around the current date: its three days become yesterday,
 * today and tomorrow, in both the German and the ISO spelling. day gives other offsets in the
 * German form for expected values.
 */
package de.rennemex.mlfbase.agenda;

import de.rennemex.mlfbase.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Test support of the agenda area: its days moved around today. */
final class Screens {
    /** The three days of stubs/data/articles/agenda.json. */
    static final String[] AGENDA_DAYS = {"13.05.2025", "14.05.2025", "15.05.2025"};

    private Screens() {
    }

    /** Moves the agenda of the data copy so that its middle day is today. */
    static void agendaAroundToday(StandIn standIn) throws IOException {
        Path file = standIn.dataDir.toPath().resolve("articles/agenda.json");
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        SimpleDateFormat german = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
        for (int i = 0; i < AGENDA_DAYS.length; i++) {
            Calendar day = Calendar.getInstance();
            // Index i maps to offset i - 1, so the first listed day becomes yesterday, the second
            // today and the third tomorrow.
            day.add(Calendar.DATE, i - 1);
            String given = AGENDA_DAYS[i];
            // The ISO spelling is rebuilt from the German one by slicing the year from index 6,
            // the month from 3 to 5 and the day from 0 to 2. Both spellings are replaced in the
            // same pass.
            json = json.replace(given, german.format(day.getTime()))
                    .replace(given.substring(6) + "-" + given.substring(3, 5) + "-" + given.substring(0, 2), iso.format(day.getTime()));
        }
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Uses the default time zone, as agendaAroundToday does, so both agree on which day is today.
     */
    static String day(int offsetFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offsetFromToday);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(day.getTime());
    }
}
