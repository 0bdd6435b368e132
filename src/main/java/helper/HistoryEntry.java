/*
 * Immutable holder for one history row's id, formula and result, filled once in the constructor
 * and read through getters.
 */
package helper;

/**
 * One saved calculation, as HistoryDatabase.query gives it.
 */
public class HistoryEntry {

	private final int id;
	private final String formula;
	private final String result;

	public HistoryEntry(int id, String formula, String result) {
		this.id = id;
		this.formula = formula;
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public String getFormula() {
		return formula;
	}

	public String getResult() {
		return result;
	}
}
