package org.ixvanix.sdb.command;

import java.io.IOException;

import org.ixvanix.sdb.Channel;
import org.ixvanix.sdb.CommandRequest;
import org.ixvanix.sdb.CommandResponse;
import org.ixvanix.sdb.StatusCode;
import org.ixvanix.sdb.command.receiver.OutputReceiver;
import org.json.simple.parser.ParseException;

/**
 * Sends one request to the bridge server over a new Channel and hands the result text of every
 * response to the receiver.
 */
public class Command
{
    /**
     * Kept for the life of the object, so parameters added before one execute are sent again by
     * the next.
     */
    private final CommandRequest request = new CommandRequest();
    private CommandResponse response;

    protected Command(String command)
    {
        request.setCommand(command);
    }

    public void addParameter(String parameter)
    {
        request.addParameter(parameter);
    }

    /**
     * Responses with WORKING_NEXT, PUSHING or PULLING carry output and are followed by another;
     * the first other status is the final response. A final status other than SUCCESS is not
     * thrown: callers read it from getResponse.
     */
    public void execute(String deviceSerial, OutputReceiver receiver) throws IOException
    {
        request.setTarget(deviceSerial);
        // Relative paths among the parameters are resolved against this directory by the server,
        // as the relative push in CommandTest shows.
        request.setCurrentDirectory(System.getProperty("user.dir"));

        Channel channel = new Channel();
        channel.connect();
        try
        {
            if (!channel.writeCommand(request.makeJson()))
            {
                throw new IOException("failed to send the command");
            }

            int status;
            do
            {
                // Overwritten on every response, so after a normal return getResponse gives the
                // final one.
                response = new CommandResponse(channel.readCommand());
                if (receiver != null)
                {
                    receiver.append(response.getResult());
                }
                status = response.getStatusCode();
            }
            while (status == StatusCode.WORKING_NEXT || status == StatusCode.PUSHING || status == StatusCode.PULLING);
        }
        catch (ParseException e)
        {
            throw new IOException(e);
        }
        finally
        {
            // Closed on failure too, so a last unterminated line still reaches the receiver.
            if (receiver != null)
            {
                receiver.close();
            }
            channel.close();
        }
    }

    public CommandResponse getResponse()
    {
        return response;
    }
}
