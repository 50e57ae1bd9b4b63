package de.daldavik.infocable.modules.connections.connect.model;

import java.util.Optional;

/**
 * Diese Klasse hält den Status sowie eine Nachricht für ein Signal. Mit dem Status kann das Verhalten innerhalb der Verarbeitungskette gesteuert werden.
 * Es gibt 5 Fälle mit denen jeweils anders umgegangen wird.
 *
 * <p>Success: Verbindung kann vollzogen werden;</p>
 * <p>Occupied: Ports wurden für das Swg schon verwendet und stehen nicht zur Verfügung.</p>
 * <p>Electroconsistency: Es besteht ein Warnung.</p>
 * <p>Signalpath_Difference: (Wenn das Kabel NICHT auf eine andere Wirescap verbunden werden soll) und dessen Pfade schon anderweitig benutzt werden,
 * so bekommen alle Angaben ausgegraut. Normal werden alle Signale des Kabels gleichzeitig exploriert und so gesetzt.</p>
 * <p>UniqueCablename: Kabel ist schon in dieser Location bekannt. Wird für PN Abfrage verwendet.</p>
 */
public class SignalStatus {
    public enum SignalStatusType {SUCCESS, OCCUPIED, ELECTROCONSISTENCY, SIGNALPATH_DIFFERENCE, UNIQUE_CABLENAME}

    private SignalStatusType signalStatusType = SignalStatusType.SUCCESS;
    /**
     * Optional keeps the empty state explicit; getMessage maps it to an empty string, so callers
     * never see null.
     */
    private Optional<String> message = Optional.empty();

    public SignalStatusType getSignalStatusType() {
        return signalStatusType;
    }

    public void setSignalStatusType(SignalStatusType signalStatusType) {
        this.signalStatusType = signalStatusType;
    }

    public String getMessage() {
        return message.orElse("");
    }

    public void setMessage(String message) {
        // macht ja nur Sinn, wenn das Signal fehlerhaft ist
        this.message = Optional.of(message);
    }

    /**
     * Sets message and type together so the two cannot fall out of step. A null message throws
     * before the type is changed.
     */
    public void setMessageAndStatusType(String message, SignalStatusType signalStatusType) {
        this.message = Optional.of(message);
        this.signalStatusType = signalStatusType;
    }

}
