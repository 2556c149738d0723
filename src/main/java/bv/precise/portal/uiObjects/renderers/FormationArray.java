package bv.precise.portal.uiObjects.renderers;

import java.util.ArrayList;

	/**
	 * @informal	FormationArray supplies a temple in which
	 * 				variables can easily be inserted.
	 */
	public class FormationArray {
		
		/**
		 * string to copy from
		 */
		private StringBuffer _sbOrig;
		
		/**
		 * the building string
		 */	
		private StringBuffer _sbCur;
		
		/**
		 * Fill Zone positions
		 */
		private ArrayList<Integer> _alFillPositions;
		
		/**
		 * accumulated length of the variables pushed so far
		 */
		private int _intFillAccCount;
		/**
		 * Fill Zone index in _alFillPositions
		 */
		private int _intFillPosIndex;
		
		/**
		 * Create the stringBuffers
		 */
		public FormationArray() {
			// Insertion points are stored as offsets into the unfilled template text.
			_sbOrig = new StringBuffer();
			_alFillPositions = new ArrayList<Integer>();
		}		

		/**
		 * Create the stringBuffers
		 * @param strToAdd first partial string
		 */
		public FormationArray(String strToAdd) {
			_sbOrig = new StringBuffer(strToAdd);
			_alFillPositions = new ArrayList<Integer>();
		}
		
		/**
		 * Adds partial string to original string
		 * @param strToAdd	partial string
		 */
		public void add(String strToAdd) {
			_sbOrig.append(strToAdd);
		}
		
		/**
		 * add Fill Zone
		 * adds Fill Zone in current position
		 */
		public void addFillZone() {
			// The offset is the template length so far, so zones are recorded in the order they
			// are added.
			_alFillPositions.add(new Integer(_sbOrig.toString().length()));	
		}
		
		/**
		 * end of formation creation.
		 * Creates needed variables for push fill zones
		 */
		public void endFormation() {
			// Must be called after the last add. Until then _sbCur is null and push throws
			// NullPointerException.
			resetPush();
		}

		/**
		 * reset push insertion indexes
		 */
		public void resetPush() {
			_sbCur = new StringBuffer(_sbOrig.toString());
			_intFillPosIndex = 0;
			_intFillAccCount = 0;
		}
		
		/**
		 * push next variable in Fill Zone
		 * @param strSrc	variable to place
		 */
		public void push(String strSrc) {
			// Offsets refer to the unfilled text, so earlier inserts shift later ones. With zones
			// at 5 and 10, pushing "abc" moves the second insert to 13. Pushing more values than
			// zones throws IndexOutOfBoundsException.
			int intFillPos = _alFillPositions.get(_intFillPosIndex++) + 	_intFillAccCount;
			_sbCur.insert(intFillPos, strSrc);
			_intFillAccCount += strSrc.length();
		}

		/**
		 * push next variables in Fill Zone
		 * @param args	variable to place	
		 * @return		inserted string
		 */
		public String pushLine(String... args) {
			// Fills zones from the current position onward, not from the first zone.
			for(int i=0; i<args.length; i++) {
				push(args[i]);
			}
			return toString();
		}

		/**
		 * get inserted string
		 * @return inserted string
		 */
		public String toString() {
			String strFormation = _sbCur.toString();
			// Reading resets, so each filled text can be taken once. A second call without pushes
			// returns the unfilled template.
			resetPush();
			return strFormation;
		}

	}
