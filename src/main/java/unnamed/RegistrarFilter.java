package unnamed;

public interface RegistrarFilter {

    /**
     * Returns true when the given registrar passes this filter.
     */
    boolean accepts(Registrar registrar);
}
