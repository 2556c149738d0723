package bv.precise.portal.uiObjects.renderers;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

	public class RawXmlHandler
	{
		
		
		protected final static Logger m_loggerRawXmlHandler = Logger.getLogger(RawXmlHandler.class.getName());
		/**
		 * Saves the rowset data passed in the HashMap param to a file located at
		 * strFileName loaction
		 * @param strFileName - the temp file into which the data will be saved as xml
		 * @param hmParams - params for the rowsets data
		 * @throws ResponseException
		 */
		public static void saveRowsDataToFile( String strFileName,HashMap hmParams) 
																		throws ResponseException
		{
			//Read the response string
			//Check that the response is in the correct xml format
			//Then save it to a file
			Element xeRowset = dataToRowsets(hmParams);
			// Parsing comes first, so malformed data throws before any file is written.
			Util.writeXMLToFile(xeRowset,strFileName);
		}
		
		/**
		 * extracts a list of the row Element from the response of the hmParams Map
		 * @param hmParams - params for the rowsets data
		 * @param strRowsetID - the ID of the rowset from which the data need to be extracted
		 * @return List object containing all row elements from the given rowsetID 
		 * @throws ResponseException 
		 */
		public static List getRowsList(HashMap hmParams,String strRowsetID) 
																	throws ResponseException
		{
			List lxeRows = null;
			//Element objects for the rowset and rowsets
			Element xeRowset = null;
			Element xeRowsets = dataToRowsets(hmParams);
			// Returns null when no rowset has the id. A rowset with no rows throws.
			List lxeRowsets = xeRowsets.getChildren("rowset");
			for(int iR = 0; iR < lxeRowsets.size(); iR++)
			{
				xeRowset = (Element)lxeRowsets.get(iR);
				//Test if this rowset was the one that was given
				//in the parameter strRowsetID
				if(xeRowset.getAttributeValue("id").equals(strRowsetID))
					break;
				xeRowset = null;
			}
			if(xeRowset != null)
			{
				//Get the list of row elements from the given rowset
				lxeRows = xeRowset.getChildren("row");
				// JDOM's getChildren does not return null, so callers get either null or a
				// non-empty list.
				if(lxeRows != null && lxeRows.size() == 0)
				throw new ResponseException( Util.getLoggerMessages(
														"response.malformed.error.no.data"));
			}
			return lxeRows;
		}
		
		/**
		 * This method is responsible for extraction of string data in response HashMap
		 * and converted it to a valid jdom Element object
		 * @param hmParams
		 * @return the rowsets Element
		 */
		public static Element dataToRowsets(HashMap hmParams) throws ResponseException
		{
			//Get the rowsets data(a string respresentaion of all rowsets)
			String strData = (String)hmParams.get("strData");
			//Create a valid Element object from this string
			Element xeRowsets = Util.getElementFromString(strData);
			// Null means the string was not parsed. The specific reason is logged and a general
			// message is thrown.
			if(xeRowsets == null)
			{
				m_loggerRawXmlHandler.error( Util.getLoggerMessages(
											"response.malformed.error.valid.xml"));
				throw new ResponseException( Util.getLoggerMessages(
										"response.malformed.error.general"));
			}
			return xeRowsets;
		}
		
		/**
		 * This method is responsible for extracting all of the fields from the rows list
		 * @param lxeRows - the row elements containing all field elements
		 * @return - the field elements of a copy of the first row
		 */
		public static List getFields(List lxeRows)
		{
			if(lxeRows == null)
				return null;
			// The list must be non-empty, as getRowsList guarantees. The clone is a deep copy, so
			// edits to its field list leave the original row as it was.
			Element row0 = (Element)lxeRows.get(0);
			row0 = (Element)row0.clone();
			return row0.getChildren();
		}
		
		/**
		 * This method is responsible for eliminating non numeric chart field
		 * from the list of found field elements
		 * @param lxeFields - list of the found fields
		 */
		public static void removeNonNumericFields(List lxeFields)
		{
			// Iterates backwards so that removing index i does not shift entries not yet visited.
			// Removal detaches the field from the cloned row.
			for(int i = lxeFields.size()-1;i >=0;--i)
			{
				Element xeField = (Element)lxeFields.get(i);
				//If the current field is not a Number value, then
				try
				{
					// Only the first row's text decides, e.g. "12.5" is kept while "n/a" or empty
					// text is removed.
					Double.parseDouble(xeField.getText());
				}
				catch(NumberFormatException exp)
				{
					//the current field's chart value is not numeric
					//remove it from the list
					lxeFields.remove(i);
				}
			}
		}
		
	}
