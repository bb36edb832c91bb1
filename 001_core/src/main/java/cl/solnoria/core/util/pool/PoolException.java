package cl.solnoria.core.util.pool;

/**
 * Esta excepcion es lanzada cuando ocurre un error en la
 * administracion de una pool de objetos.
 */
public class  PoolException
       extends Exception
{
	public PoolException(){
		super();
	}

	public PoolException(String msg){
		super(msg);
	}

	public PoolException(Throwable cause){
		super(cause);
	}

	public PoolException(String msg,Throwable cause){
		super(msg, cause);
	}
}
