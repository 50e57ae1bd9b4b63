package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.infocable.modules.zutrittskontrolle.model.Intervall;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Tage;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Uhrzeit;

import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

/**
 * Editor für den Beginn (start) oder das Ende eines Zeitintervalls mit je einem Spinner für
 * Stunde und Minute. Die Zeit bleibt zwischen dem Ende des vorigen und dem Beginn des folgenden
 * Intervalls desselben Tages; der Beginn liegt vor dem Ende. Beim Beenden wird eine geänderte
 * Zeit sofort gespeichert.
 */
class PetSpinnerEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = -1263468512016585427L;

	private final Periods periods;
	/** true: Beginn des Intervalls, false: Ende */
	private final boolean start;
	private final JSpinner spHour;
	private final JSpinner spMinute;
	private final JPanel panel;
	/**
	 * Runs after every spinner change, but only once addSpinnerEditorEventListener has registered
	 * it.
	 */
	private final ChangeListener changeListener = e -> limitTime();

	private Tage tage;
	/** Grenzen der Zeit in Minuten */
	private int minTime;
	private int maxTime;
	/**
	 * True while setTime writes both spinners. Otherwise writing the hour would trigger clamping
	 * against the old minute.
	 */
	private boolean adjusting;

	PetSpinnerEditor(Periods periods,boolean start,SpinnerNumberModel hourModel,SpinnerNumberModel minuteModel)
	{
		this.periods = periods;
		this.start = start;
		spHour = new JSpinner(hourModel);
		spMinute = new JSpinner(minuteModel);
		spHour.setEditor(new JSpinner.NumberEditor(spHour,"00"));
		spMinute.setEditor(new JSpinner.NumberEditor(spMinute,"00"));
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.add(spHour);
		panel.add(new JLabel(":"));
		panel.add(spMinute);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
	{
		// Without this, loading the new cell's time would be clamped against the previous cell's
		// limits. The caller registers the listeners again afterwards.
		removeSpinnerEditorEventListener();
		// Any other value leaves tage null. The spinners then keep their earlier values, and
		// stopCellEditing saves nothing.
		tage = value instanceof Tage ? (Tage)value : null;
		Intervall iv = Objects.isNull(tage) ? null : tage.getIntervall();
		if(Objects.nonNull(iv))
		{
			initLimits(iv);
			setTime(start ? iv.getStart() : iv.getEnde());
		}
		panel.setBackground(table.getSelectionBackground());
		return panel;
	}

	/**
	 * Meldet die Spinner erst an, nachdem der Editor seine Werte gesetzt hat, damit das Setzen
	 * selbst keine Korrektur auslöst.
	 */
	public void addSpinnerEditorEventListener()
	{
		removeSpinnerEditorEventListener();
		spHour.addChangeListener(changeListener);
		spMinute.addChangeListener(changeListener);
	}

	private void removeSpinnerEditorEventListener()
	{
		spHour.removeChangeListener(changeListener);
		spMinute.removeChangeListener(changeListener);
	}

	/**
	 * Beginn: vom Ende des Vorgängers (oder 00:00) bis eine Minute vor dem eigenen Ende. Ende: von
	 * einer Minute nach dem eigenen Beginn bis zum Beginn des Nachfolgers (oder 24:00).
	 */
	private void initLimits(Intervall iv)
	{
		minTime = Uhrzeit.MIN_UHRZEIT.getTime();
		maxTime = Uhrzeit.MAX_UHRZEIT.getTime();
		Tage ancestor = null;
		Tage successor = null;
		List<Tage> days = periods.getSortedDayList(tage);
		if(Objects.nonNull(days))
		{
			int index = days.indexOf(tage);
			if(index>0)
				ancestor = days.get(index-1);
			// If tage is not in the list, indexOf gives -1. Without this check, the first day
			// would be taken as the successor.
			if(index>=0 && index+1<days.size())
				successor = days.get(index+1);
		}
		if(start)
		{
			if(Objects.nonNull(ancestor))
				minTime = ancestor.getIntervall().getEnde().getTime();
			// For example, an end of 10:30 is 630 minutes, so the start can be at most 629, which
			// is 10:29.
			maxTime = iv.getEnde().getTime()-1;
		}
		else
		{
			minTime = iv.getStart().getTime()+1;
			if(Objects.nonNull(successor))
				maxTime = successor.getIntervall().getStart().getTime();
		}
	}

	private int getTime()
	{
		// Minutes since midnight, for example 08:15 gives 495 and 24:00 gives 1440.
		return 60*((Number)spHour.getValue()).intValue()+((Number)spMinute.getValue()).intValue();
	}

	private void setTime(Uhrzeit uhrzeit)
	{
		adjusting = true;
		try
		{
			spHour.setValue(uhrzeit.getStunde());
			spMinute.setValue(uhrzeit.getMinute());
		}
		finally
		{
			adjusting = false;
		}
	}

	/**
	 * Hält die eingestellte Zeit in ihren Grenzen; die Stunde 24 lässt nur die Minute 0 zu.
	 */
	private void limitTime()
	{
		if(adjusting)
			return;
		// A typed 24:30 gives 1470 and is clamped down to maxTime. Writing the result back does
		// not re-enter, because of adjusting.
		int time = Math.max(minTime,Math.min(maxTime,getTime()));
		setTime(new Uhrzeit(time));
	}

	@Override
	public Object getCellEditorValue()
	{
		return tage;
	}

	@Override
	public boolean stopCellEditing()
	{
		removeSpinnerEditorEventListener();
		Intervall iv = Objects.isNull(tage) ? null : tage.getIntervall();
		if(Objects.nonNull(iv))
		{
			// Kept to compare against and to restore the interval when saving fails.
			Uhrzeit old = new Uhrzeit(start ? iv.getStart() : iv.getEnde());
			// Clamped again here, since the listeners may not have been registered while the
			// spinners were edited.
			Uhrzeit uhrzeit = new Uhrzeit(Math.max(minTime,Math.min(maxTime,getTime())));
			if(!uhrzeit.equals(old))
			{
				setIntervallTime(iv,uhrzeit);
				boolean saved;
				try
				{
					// A false result and an SQLException are both treated as not saved.
					saved = periods.saveEdit(tage);
				}
				catch(SQLException e)
				{
					Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,e);
					saved = false;
				}
				// Was nicht gespeichert werden konnte, wird auch nicht angezeigt.
				if(!saved)
					setIntervallTime(iv,old);
			}
		}
		// Editing always ends, even when saving failed; the interval then shows its old time
		// again.
		fireEditingStopped();
		return true;
	}

	@Override
	public void cancelCellEditing()
	{
		// Keeps later writes to the spinners from being clamped against this cell's limits.
		removeSpinnerEditorEventListener();
		super.cancelCellEditing();
	}

	private void setIntervallTime(Intervall iv,Uhrzeit uhrzeit)
	{
		if(start)
			iv.setStart(uhrzeit);
		else
			iv.setEnde(uhrzeit);
	}
}
