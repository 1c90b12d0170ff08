/*
 * BPEL Java embedding step that reads two Long process variables as digit counts, builds a random
 * number string with StringUtils.generateRandomNumber, logs it to the audit trail and stores it in
 * a variable.
 */
package daldalor.jobrunner.generaterandomnumber;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;

public class ExecLetBxExe0 extends BPELXExecLet
{
    public ExecLetBxExe0()
    {
        super();
    }

    @Override
	public void execute() throws BPELFault
    {
	    String	randomNumber = StringUtils.generateRandomNumber(((Long) getVariableData("integerPartDigits")).intValue(), ((Long) getVariableData("fractionalPartDigits")).intValue());

	    addAuditTrailEntry("Random Number Generated: "+ randomNumber);
		setVariableData("randomNumber", randomNumber, true);
   }
}
