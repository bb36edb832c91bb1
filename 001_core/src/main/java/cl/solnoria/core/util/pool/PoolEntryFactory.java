package cl.solnoria.core.util.pool;

/**
 * Factoria de entradas de pool. Esta interfaz debe
 * ser implementada por las clases que desean proveer
 * de entradas a un pool.
 */
public interface PoolEntryFactory
{
	/**
	 * Crear una nueva entrada de pool.
	 *
	 * @returns entrada de pool.
	 * @throws PoolException en caso de que no se pueda crear
	 * una entrada.
	 */
	public PoolEntry createPoolEntry()
		throws PoolException;

	/**
	 * Destruir una entrada de pool. El objeto contenido en
	 * la entrada debe ser liberado mediante esta operacion.
	 *
	 * @param entry entrada que se desea destruir.
	 * @throws PoolException en caso de que no se pueda destruir
	 * la entrada.
	 */
	public void destroyPoolEntry(PoolEntry entry)
		throws PoolException;
}
