// Stands in for the host server's part in a promotion: makes the context, creates the JPO as the
// server does and prints the code that MainEntryPromotionChecks returns (0 allows, 1 blocks).
// Arguments: world folder, role, object id, current state, next state.
import java.io.File;

import matrix.db.Context;

public class Promote
{
	public static void main(String[] args)
	{
		Context context	= new Context(new File(args[0]), args[1]);
		String[] sArgs	= {args[2], args[3], args[4]};
		System.out.println(new VTCPredefinedPromotionChecks_mxJPO(context, sArgs).MainEntryPromotionChecks(context, sArgs));
	}
}
