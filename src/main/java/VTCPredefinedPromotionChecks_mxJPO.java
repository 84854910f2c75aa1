/*
 * Runs configurable checks that can block a lifecycle promotion of a business object.
 * MainEntryPromotionChecks reads the object's type, kind, name, revision, V_Name and Title through
 * MQL. It then looks for a page named PromotionChecks_<type>.properties, moving to the type
 * reported by "derived" while no page exists. The page's NbrOfChecks and numbered
 * Check/Transition/ChildType/AttName keys select public methods of this class, which are invoked
 * by reflection with a shared nine-element argument array. Each check returns 0 to allow or 1 to
 * reject, and may emit a localized notice through SendNotice.
 */
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VTCPredefinedPromotionChecks_mxJPO
{
	private final static XLogger _log = XLoggerFactory.getXLogger( VTCPredefinedPromotionChecks_mxJPO.class );

	/**
	 * Has the (Context, String[]) signature the JPO runtime calls; it keeps no state, so every
	 * check works only from its arguments.
	 */
	public VTCPredefinedPromotionChecks_mxJPO(Context context, String[] args) {}
	
	/**
	 * Returns 0 to allow the promotion and 1 to block it; args[1] and args[2] are the current and
	 * next state names and are compared exactly against a check's Transition value.
	 */
	public int MainEntryPromotionChecks(Context context, String[] args) {
		//  args[0]: Business OID
		//  args[1]: Current state
		//  args[2]: Next state
		
		String sObjId	= "";
		String sCState	= "";
		String sNState	= "";
		
		sObjId	= args[0];
		sCState	= args[1];
		sNState	= args[2];
		
		_log.debug("ObjID = {}\nCState = {}\nNState = {}", sObjId, sCState, sNState );
		
		String sResult			= "false";
		String sBusDerivedType	= "";
		String sBusKindOf		= "";
		String sBusName			= ""; 
		String sBusRevision		= "";
		String sBusVName		= "";
		String sBusTitle		= "";
		String sIsPlmEntity		= "";
		
		try {
			// Get informations from business objects
			String sGetInfoCmd	="print bus $1 select $2 $3 $4 $5 $6 $7 dump $8";
			String sDelimiter = "|";
			// The dump yields "type|kindOf|name|revision|V_Name|Title". For example
			// "Part|PLMEntity|P-1|A|Bolt|" gives an empty Title, because the last field is
			// everything after the fifth pipe.
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, "type", "type.kindOf", "name", "revision", "attribute[PLMEntity.V_Name]", "attribute[Title]", sDelimiter}).trim();
			// Only the first pipe is tested here; if a later one is absent, indexOf gives -1 and
			// substring throws, which the catch below also turns into a rejection.
			int leftPipePosition	= sResult.indexOf('|');
			if (leftPipePosition == -1)
			{
				throw(new Exception("Internal ERROR"));
			}
			int rightPipePosition	= sResult.indexOf(sDelimiter, leftPipePosition + 1 );
			int rightPipePosition2	= sResult.indexOf(sDelimiter, rightPipePosition + 1 );
			int rightPipePosition3	= sResult.indexOf(sDelimiter, rightPipePosition2 + 1 );
			int rightPipePosition4	= sResult.indexOf(sDelimiter, rightPipePosition3 + 1 );
			sBusDerivedType			= sResult.substring(0, leftPipePosition);
			sBusKindOf				= sResult.substring(leftPipePosition + 1, rightPipePosition );
			sBusName				= sResult.substring(rightPipePosition + 1, rightPipePosition2 ); 
			sBusRevision			= sResult.substring(rightPipePosition2 + 1, rightPipePosition3 );
			sBusVName				= sResult.substring(rightPipePosition3 + 1, rightPipePosition4 );
			sBusTitle				= sResult.substring(rightPipePosition4 + 1 );
			// flag telling whether the object is kind of PLMEntity
			if (sBusKindOf.indexOf("PLMEntity") != -1)
			{
				sIsPlmEntity = "true";
			}
			else 
			{
				sIsPlmEntity = "false";
			}
			
		}
		catch (Exception e)
		{
			_log.catching(e);
			_log.debug("Error while getting Basics from BO");
			// Failing to read the object's basics blocks the promotion rather than skipping the
			// checks.
			return (1);
		}
		
		String	sPagePrefix		= "PromotionChecks_";
		String	sTempBusType	= "";
		String	sPageName		= "";
		String	sContinue		= "FALSE";
		int		iReturn			= 0;
		Properties  props		= null;
		StringBuffer sb			= null;
		int iChecks				= 0;
			
		sTempBusType = sBusDerivedType;
		// Stays in the loop only while the abstract flag read for the last derived type is exactly
		// FALSE (ignoring case); any other text ends the walk with iReturn still 0, so the
		// promotion is allowed.
		while (sContinue.equalsIgnoreCase("FALSE"))
		{
			// Check if page file exists for this business type
			sPageName	= sPagePrefix.concat(sTempBusType);
			props		= PageExists(context, sPageName);
			if (null != props)
			{
				_log.debug("Page object found for type \"{}\".", sTempBusType );
				sb					= new StringBuffer("");
				String sNbrOfChecks	= "NbrOfChecks";
				if (getKeyValueFromFile(props, sNbrOfChecks, sb) != 0)
				{
					iReturn=1; // Error
					_log.debug("No \"NbrOfChecks\" tag found.");
					break;
				} else {
					// With NbrOfChecks=2, the loop below reads Check1..AttName1 and then
					// Check2..AttName2.
					iChecks		= Integer.valueOf(sb.toString());
					_log.debug("{} = {}\niChecks = {}", sNbrOfChecks, sb, iChecks);
				}
				
				// Look for the PromotionChecks inside the loop
				for(int iLoop=1; iLoop<=iChecks; iLoop++)
				{
					boolean bExecMethod		= false;
					sb						= new StringBuffer();
					StringBuffer sbTrans	= new StringBuffer();
					StringBuffer sbChild	= new StringBuffer();
					StringBuffer sbAttName	= new StringBuffer();
					
					// A missing CheckN key leaves sb empty, since getKeyValueFromFile returns 0
					// with nothing appended, so the empty test is what turns an absent method name
					// into an error.
					if ((getPromotionCheck(props, sPageName, Integer.toString(iLoop), sb, sbTrans, sbChild, sbAttName) != 0) || (sb.toString().equals("")))
					{
						_log.debug("Error while retrieving check tags");
						iReturn = 1; // Error
						break;
					}
					// Determine here if a check was associated to the requested transaction
					if (sbTrans.toString().equals(""))
					{
						bExecMethod = true;
					} else {
						// Check transition from sCState to sNState
						int iPlusPosition	= 0;
						String sTransFrom	= "";
						String sTransTo		= "";

						// Transition is written FROM+TO. For example "IN_WORK+FROZEN" runs the
						// check only when args[1] is IN_WORK and args[2] is FROZEN; a value
						// without a plus stops all checks with an error.
						iPlusPosition	= sbTrans.toString().indexOf("+");
						if (iPlusPosition == -1)
						{
							iReturn = 1; // Error
							break;
						}
						sTransFrom	= sbTrans.substring(0, iPlusPosition);
						sTransTo	= sbTrans.substring(iPlusPosition +1);
						if ((sTransFrom.equals(sCState)) && (sTransTo.equals(sNState)))
						{
							bExecMethod = true;
						}
					}
					
					if (bExecMethod)
					{
						// OK, execute the method if it exists
						try
						{
							// getMethod finds only public methods taking (Context, String[]), so a
							// Check value naming a private helper or a misspelled method raises an
							// exception and blocks the promotion.
							Method methodRef = this.getClass().getMethod(sb.toString(), new Class[] {Context.class,String[].class});
							Object[] param = new Object[2];
							// Layout every check relies on: 0 object id, 1 next state, 2 child
							// type, 3 attribute name, 4 name, 5 V_Name, 6 Title, 7 revision, 8
							// PLM-entity flag; checks read 4..8 to pass to SendNotice.
							String[] sParam = {sObjId, sNState, "", "", sBusName, sBusVName, sBusTitle, sBusRevision, sIsPlmEntity};									
							if (sbChild.toString().equals(""))
							{
								// No child type so use the business +derived type
								sParam[2] = sTempBusType;
							} else {
								sParam[2] = sbChild.toString();
							}
							sParam[3] = sbAttName.toString();
							
							param[0] = context;
							param[1] = sParam;
							// invoke returns the method's boxed Integer, and an Integer's hashCode
							// equals its value. So a 1 stops the remaining checks, and any other
							// value lets the next check run.
							iReturn = methodRef.invoke(this, param).hashCode();
							if (iReturn == 1)
							{
								break;
							}
						} catch (Exception e) {
							_log.catching(e);
							iReturn = 1; // Error
							break;
						}
					}
				}
				// Only the first page found along the type chain is used; its checks are never
				// combined with those of other types.
				break;
			} else {
				_log.debug("No page object found for type \"{}\".", sTempBusType );
				
				// No page found, look for derived
				try {
					// Check if business type have some derived types
					String sGetDerived	= "print type $1 select $2 $3 dump $4";
					// The output before the first pipe becomes the next type to try, and the text
					// after it becomes the abstract flag that the while condition tests.
					sResult = MqlUtil.mqlCommand(context, sGetDerived, new String[] {sTempBusType, "derived", "derived.abstract", "|"}).trim();
					if (!sResult.equals(""))
					{
						int leftPipePosition	= sResult.indexOf('|');
						if (leftPipePosition == -1)
						{
							throw(new Exception("Internal ERROR"));
						}
						sTempBusType = sResult.substring(0, leftPipePosition);
						sContinue = sResult.substring(leftPipePosition +1);
					} else
					{
						_log.debug("No derived type with controls");
						// An empty result means there are no more types to try, so the promotion
						// is allowed.
						iReturn = 0;
						break;
					}
				} catch (Exception e) {
					_log.catching(e);
					iReturn = 1; // Error
					break;
				}
			}
		}
		
		// Collapses every non-1 result, including other values returned by a check, to 0.
		if (iReturn == 1) {
			return(1);
		}
		
		return (0);
	}
	
	/**
	 * Returns 1 when the value is empty or equals the key itself, and appends it to sReturn
	 * otherwise. A missing key makes sVal null, so equals throws NullPointerException, which is
	 * caught and returns 0 with nothing appended.
	 */
	private int getKeyValueFromFile(Properties p, String sKey, StringBuffer sReturn){
		int iReturn = 0;
		try
		{
			String sVal = p.getProperty(sKey);
			if (sVal.equals(sKey) || sVal.equals(""))
			{
				iReturn=1;
			} else {
				sReturn.append(sVal);
			}
		} catch (NullPointerException e) {
			sReturn.append("");
		} catch (Exception e) {
			_log.catching(e);
			iReturn=1;
		}
		return (iReturn);
	}
	
	/**
	 * Reads the four keys suffixed with the check number, for example Check3, Transition3,
	 * ChildType3 and AttName3. The first key whose value is empty or equal to its own key name
	 * returns 1, and the later buffers stay untouched.
	 */
	private int getPromotionCheck(Properties p, String sPageName, String sSuffix, StringBuffer sMethod, StringBuffer sTrans, StringBuffer sChildType, StringBuffer sAttName){
		String sMethodKey		= "Check";
		String sTransKey		= "Transition";
		String sChildTypeKey	= "ChildType";
		String sAttNameKey		= "AttName";

		int iReturn		= 0;
		
		// Get the method name
		iReturn = getKeyValueFromFile(p, sMethodKey.concat(sSuffix), sMethod);
		if (iReturn != 0)
		{
			return (1);
		}
		// Get the transition linked to the method
		iReturn = getKeyValueFromFile(p, sTransKey.concat(sSuffix), sTrans);
		if (iReturn != 0)
		{
			return (1);
		}
		iReturn = getKeyValueFromFile(p, sChildTypeKey.concat(sSuffix), sChildType);
		if (iReturn != 0)
		{
			return (1);
		}
		iReturn = getKeyValueFromFile(p, sAttNameKey.concat(sSuffix), sAttName);
		if (iReturn != 0)
		{
			return (1);
		}
		
		return (iReturn);
	}
	 
	/**
	 * Rejects unconditionally, for configuring a transition that must never be allowed for a type.
	 */
	public int InconditionalReject(Context context, String[] args){
		SendNotice(context, "InconditionalReject", "", args[4], args[5], args[6],args[7],args[8]);

		_log.debug("InconditionalReject");
		return (1);
	}	
	
	public int RejectOnExperimenter(Context context, String[] args){
		String sRole		="";
		
		_log.debug("RejectOnExperimenter");
		// Rule: user with experimenter role is rejected
		// Get current role
		sRole		= context.getSession().getRole();
		// A prefix test, so any role string beginning with ctx::VPLMExperimenter is rejected,
		// whatever follows the prefix.
		if (sRole.startsWith("ctx::VPLMExperimenter"))
		{
			SendNotice(context, "RejectOnExperimenter", "", args[4], args[5], args[6],args[7],args[8]);
			return(1);
		} else {
			return(0);
		}
	}	
	
	public int RejectOnCreator(Context context, String[] args){
		String sRole		="";
		
		_log.debug("RejectOnCreator");
		// Rule: user with creator role is rejected
		// Get current role
		sRole		= context.getSession().getRole();
		// Same prefix rule as RejectOnExperimenter, applied to ctx::VPLMCreator.
		if (sRole.startsWith("ctx::VPLMCreator"))
		{
			SendNotice(context, "RejectOnCreator", "", args[4], args[5], args[6],args[7],args[8]);
			return(1);
		} else {
			return(0);
		}
	}	

	public int RejectOnStandardData(Context context, String[] args){
		String sResult		="";
		String sObjId		="";
	
		// Rule: STD family data can't be accepted				
		try {								
			_log.debug("RejectOnStandardData");
			sObjId	= args[0];
			String sGetInfoCmd	="print bus $1 select $2 dump $3";	
			// Rejects when the FAMILY property value of the object's project contains StandardTeam
			// anywhere; an MQL failure also rejects.
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, "project.property[FAMILY].value", "|"}).trim();				
			if (sResult.indexOf("StandardTeam") == -1)
			{
				return (0);
			} else {
				SendNotice(context, "RejectOnStandardData", "", args[4], args[5], args[6],args[7],args[8]);
				return(1);
			}
			
		}
		catch (Exception e)
		{
			_log.catching(e);
			return (1);
		}
	}
	/**
	 * Expands direct "from" children sharing the object's policy that are not yet in the target
	 * state (args[1]), then counts the subset flagged once-instantiable. Equal counts allow the
	 * promotion. For example, 3 lagging children with 3 flagged allows it, while 3 with 2 flagged
	 * rejects it.
	 */
	public int RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState(Context context, String[] args){
		try {
			
			_log.debug("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState");
			
			String sObjId		= "";
			
			sObjId	= args[0];
			
			//return 0 if no child with the same policy is off the target state,
			//or if all such children are once-instantiable
			//return 1 otherwise or on error
			String sTargetState	= "";				
			sTargetState	= args[1];				

			
			//Get policy and project of the Change
			String sPolicy		= "";
			String sProject		= "";
			int		iPipePosition	= 0;
			String sGetInfoCmd	= "print bus $1 select $2 $3 dump $4";
			String sKey = "policy";
			String sKey2 = "project";
			String sDelimiter = "|";
			String sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, sKey, sKey2, sDelimiter}).trim();						
			iPipePosition	= sResult.indexOf('|');
			if (iPipePosition == -1)
			{
				throw(new Exception("Internal ERROR"));
			}
			sPolicy		= sResult.substring(0, iPipePosition);
			sProject	= sResult.substring(iPipePosition + 1 );
			
			//expand children based on the policy
			sKey = "current";			  
			sGetInfoCmd = "expand bus $1 recurse to 1 from select bus $2 $3 where $4 dump $5";
			String sCommand	= "";
			// For FROZEN, "lagging" means being in one of the listed states rather than merely
			// differing from FROZEN, so children in any unlisted state are not counted.
			if (sTargetState.equalsIgnoreCase("FROZEN"))
			{
				sCommand	= "current matchlist 'DEFAULT,REMOVED,PRIVATE,IN_WORK,OBSOLETE' ',' && policy == \"" + sPolicy + "\" && id != "+sObjId;
			} else {			 
				sCommand	= "current != \"" + sTargetState + "\" && policy == \"" + sPolicy + "\" && id != "+sObjId;
			}
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, "policy", sKey, sCommand, sDelimiter}).trim();			
			//if there is no expansion matching the current filter, processing is over
			if (sResult.length() == 0)
			{
				return (0); //allow promotion
			}
			
			// Each expanded child is one output line, so the array length is the number of lagging
			// children compared below.
			String[] sTmpResultSet = sResult.split("\n");
			
			//expand children based on the policy AND with ONCE flag
			if (sTargetState.equalsIgnoreCase("FROZEN"))
			{
				sCommand	= "current matchlist 'DEFAULT,REMOVED,PRIVATE,IN_WORK,OBSOLETE' ',' && policy == \"" + sPolicy + "\" && id != "+sObjId+ " && attribute[PLMCoreRepReference.V_isOnceInstantiable] == TRUE";
			} else {			 
				sCommand	= "current != \"" + sTargetState + "\" && policy == \"" + sPolicy + "\" && id != "+sObjId+ " && attribute[PLMCoreRepReference.V_isOnceInstantiable] == TRUE";
			}
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, "policy", sKey, sCommand, sDelimiter}).trim();
			// At least one lagging child exists at this point, so finding no flagged child always
			// means rejection.
			if (sResult.length() == 0)
			{
				//case : no child with ONCE flag
				//send notice and reject
				SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState", "", args[4], args[5], args[6],args[7],args[8]);		
				return (1);
			}
			
			String[] sTmpResultSet2 = sResult.split("\n");
			
			if(sTmpResultSet.length == sTmpResultSet2.length)
			{
				//case : all matching children are once-instantiable
				return (0);
			}
			else 
			{
				//case : at least one child is not Once or with a different current state
				//send notice and reject
				SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState", "", args[4], args[5], args[6],args[7],args[8]);		
				return (1);
			}
		}
		catch(Exception e)
		{
			_log.catching(e);
			return (1);
		}
	}	
	
	/**
	 * Same counting rule as the previous check, restricted to children whose type equals args[2],
	 * which is ChildType or the matched type. An empty type raises an exception and rejects.
	 */
	public int RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState(Context context, String[] args){
		try {
			
			_log.debug("RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState");
			
			String sObjId		= "";
			String sChildType	= "";
			
			sObjId	= args[0];
			
			//Possibles return values : 
			//return 1 on internal error 
			//return 0 if no child of the given type with the same policy is off the target state,
			//or if all such children are once-instantiable
			//return 1 otherwise
			String sTargetState		= "";				
			sTargetState	= args[1];				

			sChildType	= args[2];
			
			//Get policy and project of the Change
			String sPolicy		= "";
			String sProject		= "";
			int		iPipePosition	= 0;
			String sGetInfoCmd	= "print bus $1 select $2 $3 dump $4";
			String sKey = "policy";
			String sKey2 = "project";
			String sDelimiter = "|";
			String sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, sKey, sKey2, sDelimiter}).trim();			
			
			iPipePosition	= sResult.indexOf('|');
			if (iPipePosition == -1)
			{
				throw(new Exception("Internal ERROR"));
			}
			sPolicy		= sResult.substring(0, iPipePosition);
			sProject	= sResult.substring(iPipePosition + 1 );
			
			if (sChildType.length() == 0)
			{
				throw(new Exception("Internal ERROR"));
			}
			
			sKey = "current";			  
			sGetInfoCmd = "expand bus $1 recurse to 1 from select bus $2 $3 where $4 dump $5";
			String sCommand	= "";
			if (sTargetState.equalsIgnoreCase("FROZEN"))
			{
				// The type and policy are embedded in single quotes inside the where clause, so
				// the comparison is made on their exact names.
				sCommand	= "type == '"+sChildType+"' && current matchlist 'DEFAULT,REMOVED,PRIVATE,IN_WORK,OBSOLETE' ',' && policy == '" + sPolicy + "' && id != "+sObjId;
			} else {			 
				sCommand	= "type == '"+sChildType+"' && current != '" + sTargetState + "' && policy == '" + sPolicy + "' && id != "+sObjId;
			}
			
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, "policy", sKey, sCommand, sDelimiter}).trim();			
			//if there is no expansion matching the current filter, processing is over
			if (sResult.length() == 0)
			{
				_log.debug("No data found");
				return (0); //allow promotion
			}
			
			String[] sTmpResultSet = sResult.split("\n");
			
			if (sTargetState.equalsIgnoreCase("FROZEN"))
			{
				sCommand	= "type == '"+sChildType+"' && current matchlist 'DEFAULT,REMOVED,PRIVATE,IN_WORK,OBSOLETE' ',' && policy == '" + sPolicy + "' && id != "+sObjId+ " && attribute[PLMCoreRepReference.V_isOnceInstantiable] == TRUE";
			} else {			 
				sCommand	= "type == '"+sChildType+"' && current != '" + sTargetState + "' && policy == '" + sPolicy + "' && id != "+sObjId+ " && attribute[PLMCoreRepReference.V_isOnceInstantiable] == TRUE";
			}
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, "policy", sKey, sCommand, sDelimiter}).trim();
			if (sResult.length() == 0)
			{
				//case : no child with ONCE flag
				//send notice and reject
				SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState", "", args[4], args[5], args[6],args[7],args[8]);		
				return (1);
			}
			
			String[] sTmpResultSet2 = sResult.split("\n");
			
			// Equal line counts mean every lagging child of this type is once-instantiable.
			if(sTmpResultSet.length == sTmpResultSet2.length)
			{
				//case : all matching children are once-instantiable
				return (0);
			}
			else 
			{
				//case : at least one child is not Once or with a different current state
				//send notice and reject
				SendNotice(context, "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState", "", args[4], args[5], args[6],args[7],args[8]);		
				return (1);
			}
		}
		catch(Exception e)
		{
			_log.catching(e);
			return (1);
		}
	}
	/**
	 * Treats the attribute named in args[3] as unvaluated when it still holds its type's empty
	 * value. A string attribute fails when empty and a real attribute fails when it is exactly
	 * "0.0". Attributes of any other type always pass.
	 */
	public int RejectIfAttributeNotValuated(Context context, String[] args){
		try {
			_log.debug("RejectIfAttributeNotValuated");
			
			String sResult		= "";
			String sObjId		= "";
			String sAttName		= "";
			String sAttValue	= "";
		
			sObjId		= args[0];
			sAttName	= args[3];
			
			String sGetInfoCmd	= "print attribute $1 select $2 dump $3";	
			String sKey = "type";
			String sDelimiter = "|";
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sAttName, sKey, sDelimiter}).trim();
			
			if (sResult.equalsIgnoreCase("string"))
			{
				sAttValue="";
			}else {
				if (sResult.equalsIgnoreCase("real"))
				{
					sAttValue="0.0";
				} else {
					return (0);
				}
			}
			
			sKey	= "attribute["+sAttName+"].value";
			sGetInfoCmd = "print bus $1 select $2 dump $3";
			sResult = MqlUtil.mqlCommand(context, sGetInfoCmd, new String[] {sObjId, sKey, sDelimiter}).trim();
			// The comparison is on the printed text, so for a real attribute only the exact text
			// 0.0 counts as unvaluated.
			if (sResult.equals(sAttValue))
			{				
				SendNotice(context, "RejectIfAttributeNotValuated", sAttName, args[4], args[5], args[6],args[7],args[8]);
				return(1);
			} else {
				return (0);
			}
		}
		catch(Exception e)
		{
			_log.catching(e);
			return (1);
		}
	}
	
	/**
	 * Builds the message from emxVPLMAdministrationStringResource under the key ...Notice.<sKey>
	 * in the session locale and shows it through MQL notice. Exceptions are only logged, so a
	 * failed notice never changes a check's result.
	 */
	private void SendNotice(Context context, String sKey, String sAttName, String sBusName, String sBusVName, String sBusTitle, String sBusRevision, String sIsPlmEntity)
	{
		try
		{
			_log.debug("Name     = {}\nV_Name   = {}\nTitle    = {}\nRevision = {}", sBusName, sBusVName, sBusTitle, sBusRevision );			
			
			String sNotice = EnoviaResourceBundle.getProperty(context, "emxVPLMAdministrationStringResource", context.getSession().getLocale(),  "OOTBParameterization.LifecycleTransitionCheck.Notice." + sKey );
			//add PLMEntity condition
			if ("true".equalsIgnoreCase(sIsPlmEntity))
			{
				//Components case : we send VName instead of sBusTitle
				sNotice = sNotice.replace("{0}", sBusVName+" "+sBusRevision);
			}
			else if (sBusTitle.equals(""))
			{
				sNotice = sNotice.replace("{0}", sBusName+" "+sBusRevision);
			} else {
				sNotice = sNotice.replace("{0}", sBusTitle+" "+sBusRevision);
			}
			
			if (!sAttName.equals(""))
			{
				// {1} becomes the localized attribute label, which is why only
				// RejectIfAttributeNotValuated passes a non-empty attribute name.
				sNotice = sNotice.replace("{1}", EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource", context.getSession().getLocale(),  "emxFramework.Attribute." + sAttName ));
			}
			_log.debug("Sent notice : {}", sNotice);
			
			String sCommand	= "notice $1";
			MqlUtil.mqlCommand(context, sCommand, new String[] {sNotice});
		}
		catch(Exception e)
		{
			_log.catching(e);
		}
	}
	
	/**
	 * Returns the page's content parsed as properties, or null when the page does not exist or
	 * cannot be read. The caller treats both cases as "no page" and moves on to the derived type.
	 */
	private Properties PageExists(Context context, String sPageName){
		Properties p			= new Properties();
		String sResult			= "";
		String sCommand			= "";
		String sFileName		= "";
		try {
			sFileName	= sPageName + ".properties";
			if (ListPage(context, sFileName))
			{
				sCommand	="print page $1 select content dump";
				sResult = MqlUtil.mqlCommand(context, sCommand, new String[] {sFileName}).trim();
				// Properties.load on a stream reads the bytes as ISO 8859-1, so characters outside
				// that set in the page content need escapes.
				p.load(new ByteArrayInputStream(sResult.getBytes()));
			} else {
				return (null);
			}
		}
		catch (Exception e)
		{			
			_log.catching(e);
			return (null);
		}
		return (p);
	}

	private boolean ListPage(Context context, String sPageName)
	{
		try 
		{
			String sCommand  = "list page $1";
			String sResult = MqlUtil.mqlCommand(context, sCommand, new String[] {sPageName}).trim();
			

			// The trimmed list output must equal the requested name exactly; an empty result or a
			// different name means the page is absent, and MQL errors also yield false.
			if (sPageName.equals(sResult))
			{
				return (true);
			}

			return (false);
		}
		catch (Exception e)
		{			
			_log.catching(e);
		}
		return (false);
	}
}
