package unnamed;

public class SessionModule
{
    private final ParticipantService participantService;

    public SessionModule(ParticipantService participantService)
    {
        this.participantService = participantService;
    }

    final ParticipantService getParticipantService()
    {
        return participantService;
    }
}
