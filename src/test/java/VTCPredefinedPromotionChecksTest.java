/*
 * Tests the promotion-check JPO against a small database of property files that is written fresh
 * for each test in a temporary folder and read back through the stub MQL. writeWorld lays down
 * object 1 and its types. Each test then overwrites single files through write, bus, child or page
 * before calling promote. promote runs the JPO under a role, returns its code (1 when the
 * promotion is blocked, 0 otherwise) and leaves the notices it printed in sOut for the assertions.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VTCPredefinedPromotionChecksTest
{
	/**
	 * These are the two roles that RejectOnCreator and RejectOnExperimenter tell apart;
	 * promote(sCState, sNState) always runs as CREATOR.
	 */
	private final static String CREATOR			= "ctx::VPLMCreator.Company.Common";
	private final static String EXPERIMENTER	= "ctx::VPLMExperimenter.Company.Common";

	/**
	 * JUnit gives each test a new empty folder, so edits a test makes never reach another test.
	 */
	@TempDir
	Path world;

	// what the notices printed in the last run
	String sOut;

	// Object 1 of type T, whose parent Base has no parent; it has no page until a test writes one.
	@BeforeEach
	void writeWorld() throws Exception
	{
		// Object 1 lists children 2, 3 and 4, but their files exist only once a test calls child;
		// the stub loads each listed child when the JPO expands the object.
		bus();
		// T is a concrete type derived from Base;
		// typeChainReadsOnlyTheFirstPageBeforeAnAbstractType turns it abstract.
		write("type/T.properties", "derived=Base", "derived.abstract=FALSE");
		write("type/Base.properties");
		// The attribute type matters: for the real attribute Weight, 0.0 counts as no value.
		write("attribute/VTC.Description.properties", "type=string");
		write("attribute/VTC.Weight.properties", "type=real");
	}

	void write(String sFile, String... lines) throws Exception
	{
		Path p = world.resolve(sFile);
		// Files.write replaces the whole file, so writing a path again drops every line it held
		// before.
		Files.createDirectories(p.getParent());
		Files.write(p, Arrays.asList(lines));
	}

	// Object 1; later lines take the place of the default ones.
	void bus(String... lines) throws Exception
	{
		// Properties keeps the last value of a repeated key, so appended lines win;
		// bus("attribute[Title]=") leaves Title empty and every other key at its default.
		List<String> l = new ArrayList<String>(Arrays.asList("type=T", "type.kindOf=", "name=n1", "revision=A", "attribute[PLMEntity.V_Name]=", "attribute[Title]=Part", "policy=P", "project=Team", "current=IN_WORK", "children=2,3,4"));
		l.addAll(Arrays.asList(lines));
		write("bus/1.properties", l.toArray(new String[0]));
	}

	void child(String sId, String sType, String sPolicy, String sCurrent, String sOnce) throws Exception
	{
		// A child has no children key, so expanding it yields nothing.
		write("bus/" + sId + ".properties", "type=" + sType, "policy=" + sPolicy, "current=" + sCurrent, "attribute[PLMCoreRepReference.V_isOnceInstantiable]=" + sOnce);
	}

	void page(String sType, String... lines) throws Exception
	{
		write("page/PromotionChecks_" + sType + ".properties", lines);
	}

	int promote(String sRole, String sObjId, String sCState, String sNState)
	{
		Context context			= new Context(world.toFile(), sRole);
		String[] args			= {sObjId, sCState, sNState};
		PrintStream out			= System.out;
		ByteArrayOutputStream buf	= new ByteArrayOutputStream();
		// The stub prints notices to System.out, so output is swapped for a buffer. The finally
		// block restores it even when the JPO throws, and it trims the trailing newline.
		System.setOut(new PrintStream(buf, true));
		try
		{
			return (new VTCPredefinedPromotionChecks_mxJPO(context, args).MainEntryPromotionChecks(context, args));
		} finally {
			System.setOut(out);
			sOut = buf.toString().trim();
		}
	}

	int promote(String sCState, String sNState)
	{
		return (promote(CREATOR, "1", sCState, sNState));
	}

	@Test
	void pageOfParentTypeRunsItsChecks() throws Exception
	{
		// T has no page, so Base's page is used. Check1 passes for a Creator, and Check2 blocks.
		page("Base", "NbrOfChecks=2", "Check1=RejectOnExperimenter", "Check2=RejectOnCreator");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A may not be promoted by a user with the Creator role.", sOut);
	}

	@Test
	void inconditionalRejectBlocks() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=InconditionalReject");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A may not be promoted through this transition.", sOut);
	}

	@Test
	void roleChecksBlockTheirRoleOnly() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=RejectOnExperimenter");
		assertEquals(1, promote(EXPERIMENTER, "1", "IN_WORK", "FROZEN"));
		assertEquals("Part A may not be promoted by a user with the Experimenter role.", sOut);
		assertEquals(0, promote(CREATOR, "1", "IN_WORK", "FROZEN"));
		page("Base", "NbrOfChecks=1", "Check1=RejectOnCreator");
		assertEquals(1, promote(CREATOR, "1", "IN_WORK", "FROZEN"));
		assertEquals("Part A may not be promoted by a user with the Creator role.", sOut);
		assertEquals(0, promote(EXPERIMENTER, "1", "IN_WORK", "FROZEN"));
	}

	@Test
	void standardDataBlocks() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=RejectOnStandardData");
		// The project's FAMILY property decides standard data: StandardTeam blocks, and DesignTeam
		// passes.
		bus("project.property[FAMILY].value=StandardTeam");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A is standard data and may not be promoted.", sOut);
		bus("project.property[FAMILY].value=DesignTeam");
		assertEquals(0, promote("IN_WORK", "FROZEN"));
	}

	@Test
	void childOffTargetStateBlocksUnlessOnceInstantiable() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState");
		child("2", "Rep", "P", "IN_WORK", "TRUE");
		child("3", "Rep", "P", "RELEASED", "FALSE");
		child("4", "Rep", "Other", "IN_WORK", "FALSE");
		// FROZEN counts only the listed states, so child 3 is not off target
		assertEquals(0, promote("IN_WORK", "FROZEN"));
		// Toward OBSOLETE, child 3 (policy P, RELEASED, not once-instantiable) is off target and
		// blocks. Child 4 never counts because its policy differs.
		assertEquals(1, promote("RELEASED", "OBSOLETE"));
		assertEquals("Part A has a child under the same policy that is not in the target state.", sOut);
		// Once child 2 loses its once-instantiable flag, its IN_WORK state blocks the FROZEN
		// promotion that passed before.
		child("2", "Rep", "P", "IN_WORK", "FALSE");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A has a child under the same policy that is not in the target state.", sOut);
	}

	@Test
	void structuredChildOfOtherTypeIsNotCounted() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState", "ChildType1=Rep");
		child("2", "Rep", "P", "IN_WORK", "TRUE");
		child("3", "Part", "P", "IN_WORK", "FALSE");
		child("4", "Rep", "P", "RELEASED", "FALSE");
		// Child 3 is IN_WORK and not once-instantiable, yet this passes, because its type Part is
		// not listed in ChildType1.
		assertEquals(0, promote("IN_WORK", "FROZEN"));
		assertEquals(1, promote("RELEASED", "OBSOLETE"));
		assertEquals("Part A has a structured child under the same policy that is not in the target state.", sOut);
		child("2", "Rep", "P", "IN_WORK", "FALSE");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A has a structured child under the same policy that is not in the target state.", sOut);
	}

	@Test
	void attributeNotValuatedBlocks() throws Exception
	{
		// Checks run in order and the first failure gives the notice, which names the attribute
		// without its VTC. prefix.
		page("Base", "NbrOfChecks=2", "Check1=RejectIfAttributeNotValuated", "AttName1=VTC.Description", "Check2=RejectIfAttributeNotValuated", "AttName2=VTC.Weight");
		bus("attribute[VTC.Description].value=", "attribute[VTC.Weight].value=2.5");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A may not be promoted while Description has no value.", sOut);
		bus("attribute[VTC.Description].value=Gear", "attribute[VTC.Weight].value=0.0");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("Part A may not be promoted while Weight has no value.", sOut);
		bus("attribute[VTC.Description].value=Gear", "attribute[VTC.Weight].value=2.5");
		assertEquals(0, promote("IN_WORK", "FROZEN"));
	}

	@Test
	void typeChainReadsOnlyTheFirstPageBeforeAnAbstractType() throws Exception
	{
		// Neither T nor Base has a page yet, so nothing is checked.
		assertEquals(0, promote("IN_WORK", "FROZEN"));
		page("Base", "NbrOfChecks=1", "Check1=InconditionalReject");
		// Once T is abstract, Base's page is no longer read, so the unconditional reject is
		// skipped.
		write("type/T.properties", "derived=Base", "derived.abstract=TRUE");
		assertEquals(0, promote("IN_WORK", "FROZEN"));
		write("type/T.properties", "derived=Base", "derived.abstract=FALSE");
		// With a page on T, Base's page is ignored: only RejectOnExperimenter runs, and it passes
		// for a Creator.
		page("T", "NbrOfChecks=1", "Check1=RejectOnExperimenter");
		assertEquals(0, promote("IN_WORK", "FROZEN"));
	}

	@Test
	void transitionFiltersChecks() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=InconditionalReject");
		// A page with no Transition key applies its checks to every transition.
		assertEquals(1, promote("PRIVATE", "OBSOLETE"));
		page("Base", "NbrOfChecks=1", "Check1=InconditionalReject", "Transition1=IN_WORK+FROZEN");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals(0, promote("IN_WORK", "RELEASED"));
		assertEquals(0, promote("PRIVATE", "FROZEN"));
		// With a Transition value that is not a CURRENT+NEXT pair, or an empty one, a Creator is
		// still blocked under RejectOnExperimenter and no notice is printed, so the block comes
		// from the value, not the check.
		page("Base", "NbrOfChecks=1", "Check1=RejectOnExperimenter", "Transition1=IN_WORK");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		page("Base", "NbrOfChecks=1", "Check1=RejectOnExperimenter", "Transition1=");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		assertEquals("", sOut);
	}

	@Test
	void errorsBlock() throws Exception
	{
		// NbrOfChecks=2 with no Check2 blocks, as do object 99, which has no file, and an unknown
		// check name.
		page("Base", "NbrOfChecks=2", "Check1=RejectOnExperimenter");
		assertEquals(1, promote(CREATOR, "99", "IN_WORK", "FROZEN"));
		assertEquals(1, promote("IN_WORK", "FROZEN"));
		page("Base", "NbrOfChecks=1", "Check1=NoSuchCheck");
		assertEquals(1, promote("IN_WORK", "FROZEN"));
	}

	@Test
	void noticeNamesTheObject() throws Exception
	{
		page("Base", "NbrOfChecks=1", "Check1=InconditionalReject");
		// For a PLMEntity kind, V_Name names the object ahead of Title.
		bus("type.kindOf=PLMEntity", "attribute[PLMEntity.V_Name]=Drive");
		promote("IN_WORK", "FROZEN");
		assertEquals("Drive A may not be promoted through this transition.", sOut);
		// This rewrite resets kindOf and V_Name to empty and empties Title, so the object name n1
		// is used.
		bus("attribute[Title]=");
		promote("IN_WORK", "FROZEN");
		assertEquals("n1 A may not be promoted through this transition.", sOut);
	}
}
