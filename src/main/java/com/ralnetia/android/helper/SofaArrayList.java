/*
 * A list of Sport objects whose tournaments and events are addressed as one flattened sequence.
 * Each walk goes sport by sport, then through each tournament followed by its events, counting
 * positions as it goes. getEvent and indexOf count tournaments and events; getElement counts
 * sports and events, plus tournaments when asked. The size methods total the same nested lists,
 * counting only the chosen levels. contains and indexOf match sports by name, tournaments by
 * category ID and events by ID, not by equals.
 */
package com.ralnetia.android.helper;

import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Sport;
import com.ralnetia.android.data.Tournament;

import java.util.ArrayList;

/**
 * List with a parent child relation:
 *
 *      - Sport
 *             - Tournament
 *                       - Event
 *
 *
 * Example:
 *
 * - First element is some sport (Football)
 *      - Child elements are Football tournaments
 *
 *
 */
@SuppressWarnings("unused")
public class SofaArrayList extends ArrayList<Sport> {
    private Object mElement;
    /**
     * Passing -1 as the index disables the early null return in the walks below so they run to the
     * end. The counter starts at 0 and only grows, so no element matches -1 and the result is
     * null.
     */
    private final static int GET_SIZE = -1;


    /**
     * Method that gets Tournament or Event within sofa array list, Sports are not counted
     *
     *
     * @param index Index of element within sofa list structure, Sports not counted
     * @return Tournament or Event at index, or null
     */
    public Object getEvent(int index) {
        int counter = 0;

        // Example: sport A with tournament T1 (events e1, e2) and tournament T2 (event e3) gives
        // positions T1=0, e1=1, e2=2, T2=3, e3=4; sports take no position. An index past the last
        // position returns null at the end.
        for (int i = 0; i < this.size(); i++) {

            Sport sport = get(i);
            ArrayList<Tournament> tournaments = sport.getTournamentsList();
            int tournamentSize = tournaments.size();

            for (int j = 0; j < tournamentSize; j++) {

                if (counter == index) {
                    return tournaments.get(j);
                }
                else if (counter > index && index != GET_SIZE){
                    return null;
                }

                counter++;
                ArrayList<Event> events = tournaments.get(j).getEventsList();
                int eventsSize = events.size();

                for (int k = 0; k < eventsSize; k++) {
                    if (index == counter) {
                        return events.get(k);
                    }
                    else if (counter > index && index != GET_SIZE){
                        return null;
                    }
                    counter++;
                }
            }
        }
        return null;
    }

    /**
     * Method that gets sofa element within sofa array list that contains: Sport, Tournament and Event
     *
     * @param index Index of element within sofa list structure
     * @param getTournament Should the element that gets returned be Tournament as well (not only Sport and Event)
     * @return Object to be returned. It can be Sport, Tournament or Event
     */
    public Object getElement(int index, boolean getTournament) {
        int counter = 0;

        // With getTournament true, the example above gives A=0, T1=1, e1=2, e2=3, T2=4, e3=5. With
        // getTournament false, tournaments take no position, giving A=0, e1=1, e2=2, e3=3.
        for (int i = 0; i < this.size(); i++) {

            if (counter == index) {
                return get(i);
            }
            else if (counter >= index && index != GET_SIZE){
                return null;
            }

            counter++;
            Sport sport = get(i);
            ArrayList<Tournament> tournaments = sport.getTournamentsList();
            int tournamentSize = tournaments.size();

            for (int j = 0; j < tournamentSize; j++) {

                if (getTournament && counter == index) {
                    return tournaments.get(j);
                }
                else if (counter > index && index != GET_SIZE){
                    return null;
                }

                if (getTournament)
                    counter++;

                ArrayList<Event> events = tournaments.get(j).getEventsList();
                int eventsSize = events.size();

                for (int k = 0; k < eventsSize; k++) {
                    if (index == counter) {
                        return events.get(k);
                    }
                    else if (counter > index && index != GET_SIZE){
                        return null;
                    }
                    counter++;
                }
            }
        }
        return null;
    }


    /**
     * Method that determines list data type. Possible return values are:
     *
     * 0: not a defined type (Error)
     * 100: Event
     * 101: Tournament
     * 102: Sport
     *
     * @param position Index of element you want to get type from
     * @return Type of element
     */
    public int dataType(int position) {
        // Resolves positions the way getEvent counts them, so a position gives 101 or 100, and an
        // out-of-range position gives 0 because getEvent returns null.
        Object element = getEvent(position);

        if (element instanceof Sport)
            return 102;
        else if (element instanceof Tournament)
            return 101;
        else if (element instanceof Event)
            return 100;
        else
            return 0;
    }

    public int sofaEventSize() {
        // Counts events only; for the example above this is 3.
        return sofaSize(false, false, true);
    }

    public int sizeWithoutTournament() {
        // Counts sports plus events, which is the range of getElement with getTournament false;
        // for the example above this is 4.
        return sofaSize(true, false, true);
    }

    public int sizeWithoutSport() {
        // Counts tournaments plus events, which is the range covered by getEvent and dataType; for
        // the example above this is 5.
        return sofaSize(false, true, true);
    }

    public int sizeOnlySport() {
        // Counts sports only, which equals size() when every element is a Sport.
        return sofaSize(true, false, false);
    }

    private synchronized int sofaSize(boolean SPORT, boolean TOURNAMENT, boolean EVENT) {
        int counter = 0;
        for (int i = 0; i < this.size(); i++) {
            Object element = get(i);
            if (element instanceof Tournament || element instanceof Event || element instanceof Sport) {
                if (SPORT) {
                    counter++;
                }
                if (TOURNAMENT || EVENT) {
                    Sport sport = get(i);
                    ArrayList<Tournament> tournaments = sport.getTournamentsList();
                    int tournamentSize = tournaments.size();
                    for (int j = 0; j < tournamentSize; j++) {
                        if (TOURNAMENT) {
                            counter++;
                        }
                        if (EVENT) {
                            int eventsSize = tournaments.get(j).getEventsList().size();
                            counter = counter + eventsSize;
                        }
                    }
                }
            } else {
                counter = 0;
                break;
            }
        }
        return counter;
    }

    @Override
    public boolean contains(Object checkElement) {

        // A null argument returns false. Because matching uses identifiers, a different object
        // with the same sport name, category ID or event ID counts as contained.
        if (checkElement != null) {
            Sport sport;
            for (Object element : this) {
                sport = (Sport) element;

                if (checkElement instanceof Sport && sport.getName().equals(((Sport) checkElement).getName()))
                    return true;

                for (Tournament tournament : sport.getTournamentsList()) {

                    if (checkElement instanceof Tournament && tournament.getCategoryId() == ((Tournament) checkElement).getCategoryId())
                        return true;

                    for (Event event : tournament.getEventsList()) {
                        if (checkElement instanceof Event && event.getId() == ((Event) checkElement).getId()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int indexOf(Object checkElement) {

        // Returns the flattened position used by getEvent for a tournament or an event. For a
        // sport it returns the count reached before that sport's tournaments, which is the
        // position of its first tournament. It returns -1 for null or when nothing matches.
        int count = 0;

        if (checkElement != null) {

            for (int i = 0; i < this.size(); i++) {
                Sport sport = get(i);

                if (checkElement instanceof Sport && ((Sport) checkElement).getName().equals(sport.getName()))
                    return count;

                ArrayList<Tournament> tournaments = sport.getTournamentsList();
                for (int j = 0; j < tournaments.size(); j++) {
                    Tournament tournament = tournaments.get(j);

                    if (checkElement instanceof Tournament && ((Tournament) checkElement).getCategoryId() == tournament.getCategoryId())
                        return count;

                    count++;
                    ArrayList<Event> events = tournament.getEventsList();

                    for (int k = 0; k < events.size(); k++) {
                        Event event = events.get(k);

                        if (checkElement instanceof Event && ((Event) checkElement).getId() == event.getId())
                            return count;

                        count++;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Removes the element from the first sport whose tournament list accepts the removal.
     * ArrayList.remove(Object) compares with equals, so matching follows Tournament.equals rather
     * than category ID.
     */
    public boolean removeTournament(Object checkElement) {
        for (Object element : this) {
            if (((Sport) element).getTournamentsList().remove(checkElement))
                return true;
        }

        return false;
    }
}
