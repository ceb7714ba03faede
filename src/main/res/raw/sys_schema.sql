-- 系统库:服务器(账套)列表
create table t_sys_serverlist (
	_id integer primary key autoincrement,
	name text not null,
	address text not null,
	port text not null,
	guid text not null default '',
	current integer not null default 0,
	sys text not null default 'no' -- yes: 随程序带的库,账套数据还没有下载
);
