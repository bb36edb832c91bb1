package cl.solnoria.core.util.pool;

/**
 * Esta excepcion es lanzada cuando no hay ya entradas (PoolEntry)
 * disponibles dentro de una pool.
 */
public  class  NoEntryPoolException
        extends PoolException
{
	public NoEntryPoolException(){
		super();
	}

	public NoEntryPoolException(String msg){
		super(msg);
	}

	public NoEntryPoolException(Throwable cause){
		super(cause);
	}

	public NoEntryPoolException(String msg,Throwable cause){
		super(msg, cause);
	}
}
